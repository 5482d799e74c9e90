/*
 * Speaks text through an Android TextToSpeech engine, using the rate, volume and voice language
 * stored in the default SharedPreferences. speak sets the rate on the engine, then the locale from
 * chooseLocale, then passes the volume in the per-utterance Bundle. chooseLocale falls back to
 * chooseLocaleForLanguage, which asks the engine for the first Chinese locale it supports with
 * country detail. The level maps and the Chinese locale list are filled once in the constructor
 * and only read afterwards. parseLocale and getLanguageDisplayName are public helpers for
 * hyphenated locale strings such as "zh-HK".
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;

import hk.org.ha.pharmacymob.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeechHelper {

    /**
     * Volume keys mapped to KEY_PARAM_VOLUME values, whose range is 0 to 1; the three levels are
     * full, two thirds and one third.
     */
    private Map<String, Float> volumeLevels;
    /**
     * Speech rate keys mapped to setSpeechRate multipliers, where 1.0 is the engine's normal rate.
     */
    private Map<String, Float> speedLevels;
    /**
     * Chinese locales in order of preference; chooseLocaleForLanguage returns the first one the
     * engine supports.
     */
    private List<Locale> chineseLocales;

    public SpeechHelper() {
        volumeLevels = new HashMap<String, Float>();
        volumeLevels.put("H", 1.0F);   // High
        volumeLevels.put("N", 0.6666667F);    // Normal
        volumeLevels.put("L", 0.33333334F);   // Low

        speedLevels = new HashMap<String, Float>();
        speedLevels.put("F", 2.4F);   // Fast
        speedLevels.put("N", 1.0F);   // Normal
        speedLevels.put("S", 0.5F);   // Slow. Note that rate of 0.5 means half of normal.

        chineseLocales = new ArrayList<Locale>();
        chineseLocales.add(new Locale("yue", "HK"));
        chineseLocales.add(new Locale("zh", "HK"));
        chineseLocales.add(new Locale("zh", "TW"));
        chineseLocales.add(new Locale("zh", "CN"));
    }

    /**
     * If StringUtils.isBlank accepts the stored voice language, the locale follows langParam. Otherwise, without
     * checkAvailable, the stored locale is used whatever langParam is.
     */
    private Locale chooseLocale(Context context,
                                TextToSpeech engine, String langParam, boolean checkAvailable) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userPref = pref.getString("textToSpeechVoiceLanguage", "");
        if (StringUtils.isBlank(userPref)) {
            return chooseLocaleForLanguage(engine, langParam);
        } else if (checkAvailable) {
            Locale prefLocale = parseLocale(userPref);
            if ("zh".equals(langParam)
                    && (Locale.CHINESE.getISO3Language().equalsIgnoreCase(prefLocale.getISO3Language())
                    || "yue".equalsIgnoreCase(prefLocale.getISO3Language()))) {
                return parseLocale(userPref);
            } else {
                return chooseLocaleForLanguage(engine, langParam);
            }
        } else {
            return parseLocale(userPref);
        }
    }

    /**
     * For "zh", returns the first entry of chineseLocales that the engine supports with its
     * country, or else plain Chinese; any other value, null included, gives English.
     */
    private Locale chooseLocaleForLanguage(TextToSpeech engine, String lang) {
        if ("zh".equals(lang)) {
            for (Locale locale : this.chineseLocales) {
                if (isLocaleAvailable(engine, locale)) {
                    return locale;
                }
            }
            return Locale.CHINESE;
        } else {
            return Locale.ENGLISH;
        }
    }

    private boolean isLocaleAvailable(TextToSpeech engine, Locale locale) {
        int result = engine.isLanguageAvailable(locale);
        // LANG_AVAILABLE, which means language support without the country, doesn't count, so
        // zh_HK is skipped when the engine has only generic Chinese.
        return (result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE);
    }

    private Float getSpeechSpeed(Context context) {
        // The default key is the second entry of the speed values array; only the keys F, N and S
        // map to a rate.
        String defaultValue = context.getResources().getStringArray(R.array.text_to_speech_speed_values)[1];
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = pref.getString("textToSpeechSpeed", defaultValue);
        return this.speedLevels.get(key);
    }

    private Float getSpeechVolume(Context context) {
        // Same lookup as getSpeechSpeed, but against volumeLevels and the volume values array.
        String defaultValue = context.getResources().getStringArray(R.array.text_to_speech_volume_values)[1];
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = pref.getString("textToSpeechVolume", defaultValue);
        return this.volumeLevels.get(key);
    }

    /**
     * Builds "language (country)", for example "English (United States)". The country part is
     * added only when StringUtils.isNotBlank accepts it.
     */
    public String getLanguageDisplayName(Locale locale, Locale displayLocale) {
        String language = locale.getDisplayLanguage(displayLocale);
        String country = locale.getDisplayCountry(displayLocale);

        StringBuilder buf = new StringBuilder(language);
        if (StringUtils.isNotBlank(country)) {
            buf.append(" (");
            buf.append(country);
            buf.append(")");
        }
        return buf.toString();
    }

    /**
     * Splits on hyphens: "en" gives a language only, "zh-HK" a language and a country, and a third
     * segment becomes the variant; any segments past the third are ignored.
     */
    public Locale parseLocale(String localeStr) {
        String[] segments = localeStr.split("-");
        if (segments.length == 1) {
            return new Locale(segments[0]);
        } else if (segments.length == 2) {
            return new Locale(segments[0], segments[1]);
        } else {
            return new Locale(segments[0], segments[1], segments[2]);
        }
    }

    public void speak(final Context context,
                      final TextToSpeech engine, String text, String langParam, boolean checkAvailable) {
        // Without an engine nothing is spoken, and the preferences aren't read.
        if (engine == null) {
            return;
        }

        // Setup speed
        engine.setSpeechRate(getSpeechSpeed(context));

        // Setup language
        engine.setLanguage(chooseLocale(context, engine, langParam, checkAvailable));

        // Rate and locale are set on the engine before this point so they apply to the utterance
        // queued below; volume travels only in the bundle. QUEUE_FLUSH then drops any speech still
        // playing or queued, so each call replaces the previous one.
        Bundle params = new Bundle();

        // Setup volume
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, getSpeechVolume(context));

        // Start speaking
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, params, null);
    }

    public boolean isTouchAccessibilityEnabled(Context context) {
        // Accessibility must be enabled together with the explore by touch setting
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();
        return isAccessibilityEnabled && isExploreByTouchEnabled;
    }
}
