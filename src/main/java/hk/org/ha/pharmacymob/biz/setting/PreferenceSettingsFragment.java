/*
 * Builds the settings preference screen from an XML resource and wires its language list and
 * text-to-speech entry. The language entry shows the saved or device language and restarts the
 * main screen when a different language is picked. The text-to-speech entry opens a separate
 * screen and refreshes its switch from shared preferences when that screen returns OK.
 * initPreferences must run before the setup methods, because they all read the context field it
 * assigns.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Switch;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.List;

public class PreferenceSettingsFragment extends BasePreferenceFragment {

    /**
     * Set by initPreferences; null until then, so the setup methods and onActivityResult depend on
     * that call having run.
     */
    Context context;

    /**
     * Loads the preference XML first, because the setup methods look up the "language" and
     * "textToSpeech" entries it defines.
     */
    void initPreferences() {
        context = getActivity();
        addPreferencesFromResource(R.xml.fragment_preference_list);
        setupLanguagePreference();
        setupTextToSpeechPreference();
    }

    private void setupLanguagePreference() {
        Configuration cfg = context.getResources().getConfiguration();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        ListPreference listPreference = (ListPreference) findPreference("language");
        String prefLanguage;
        // A missing key and a stored empty string both count as no saved choice.
        if (StringUtils.isNotEmpty(pref.getString("language", "")))
            prefLanguage = pref.getString("language", "");
        else {
            // No saved choice yet: fall back to the device language
            prefLanguage = LocaleHelper.getLocale(cfg).getLanguage();
            listPreference.setValue(prefLanguage);
        }
        // This branch is taken only when the device locale's language is empty as well.
        if (StringUtils.isNotEmpty(prefLanguage)) {
            List<String> languageItemsList = Arrays.asList(getResources().getStringArray(R.array.LanguageItems));
            List<String> languageValuesList = Arrays.asList(getResources().getStringArray(R.array.LanguageValues));
            // The two string arrays are parallel: the index of a value in LanguageValues picks its
            // display label in LanguageItems. If the language is absent from LanguageValues,
            // indexOf gives -1, so the summary is blanked and the value is set to "en".
            int searchIndex = languageValuesList.indexOf(prefLanguage);
            if (searchIndex > -1 && searchIndex < languageItemsList.size())
                listPreference.setSummary(languageItemsList.get(searchIndex));
            else {
                listPreference.setSummary("");
                listPreference.setValue("en");
            }
        }
        else {
            listPreference.setSummary("");
            listPreference.setValue("en");
        }

        listPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    // Captured when the listener is built, so the cast needs the fragment's
                    // activity to be attached at that point.
                    Activity activity = (Activity) context;

                    // Relaunches the main screen so the new language takes effect
                    private void restartApp() {
                        // The intent is built before finish so the current activity is still
                        // available to it.
                        Intent mainActivityIntent = IntentFactory.intentFor(context, MainActivity.class);
                        activity.finish();
                        startActivity(mainActivityIntent);
                    }

                    @Override
                    public boolean onPreferenceChange(Preference prefrence, Object newValue) {
                        String activityLanguage = LocaleHelper.getLocale(activity.getResources().getConfiguration()).getLanguage();
                        // A restart happens only when the chosen code differs from the language
                        // the running activity already uses; returning true lets the preference
                        // store the new value either way.
                        if (!StringUtils.equals(newValue.toString(), activityLanguage))
                            restartApp();
                        return true;
                    }
                });
    }

    private void setupTextToSpeechPreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final CustomSwitchPreference customPref = (CustomSwitchPreference) findPreference("textToSpeech");
        customPref.setChecked(pref.getBoolean("textToSpeech", false));
        customPref.setListener(new CustomSwitchPreference.SwitchCallback() {
            @Override
            public void onSwitchToggled(Switch toggle, boolean isChecked) {

            }

            @Override
            public void onPreferenceClicked() {
                Intent intent = new Intent(context.getApplicationContext(), TextToSpeechActivity_.class);
                // The request code 7245 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 7245);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes, or a cancelled screen, leave the switch as it was.
        if (requestCode == 7245 && resultCode == Activity.RESULT_OK) {
            CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("textToSpeech");
            SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(context);
            // Reads the value back from storage, so the switch shows whatever the text-to-speech
            // screen saved, or false if nothing is stored.
            pref.setChecked(saved.getBoolean("textToSpeech", false));
        }
    }
}
