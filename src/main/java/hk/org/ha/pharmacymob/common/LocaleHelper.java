package hk.org.ha.pharmacymob.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Applies the app language: the "language" preference ("en" or "zh") wins, otherwise the device
 * language if it is en or zh, otherwise en. zh means traditional Chinese.
 */
public class LocaleHelper {

    /**
     * Updates the given context's resources in place and also returns a context configured for the
     * app language, so callers may use either.
     */
    @SuppressWarnings("deprecation")
    public static Context applyLocale(Context context) {
        Locale locale = toLocale(getLanguage(context));
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    /**
     * The primary locale of the configuration.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Resources for the given language ("en" or "zh"), whatever the app language is.
     */
    public Resources getLocalizedResources(Context context, String language) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(toLocale(language));
        return context.createConfigurationContext(config).getResources();
    }

    private static String getLanguage(Context context) {
        String deviceLanguage = getLocale(Resources.getSystem().getConfiguration()).getLanguage();
        if (!"en".equals(deviceLanguage) && !"zh".equals(deviceLanguage)) {
            deviceLanguage = "en";
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("language", deviceLanguage);
    }

    private static Locale toLocale(String language) {
        if ("zh".equals(language)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return Locale.ENGLISH;
    }
}
