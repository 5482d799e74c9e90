/*
 * Shows the text-to-speech settings screen: an on/off switch plus volume, speed and voice-language
 * choices, each kept in default shared preferences. initialize reads resources, captures the
 * normal text colours, starts a TextToSpeech engine and shows the saved values. When the engine is
 * ready, requestTtsData asks it for its voices, and onActivityResult filters them into the
 * language list. Tapping a row opens showChoiceDialog with that row's parallel label and value
 * arrays; a pick stores the value and shows the label. While the switch is off, setSettingsEnabled
 * greys out and disables the three rows.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.common.SpeechHelper;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextToSpeechActivity extends Activity {

    private static final String TAG = TextToSpeechActivity.class.getSimpleName();

    private TextToSpeech tts;

    /**
     * When it reports empty, onResume redirects to MainActivity instead of registering the
     * receiver.
     */
    WorkstoreHistory sessionStatus;

    PushNotificationHandler receiverFactory;

    /**
     * Made once in initialize; it is registered only while the activity is resumed with a
     * non-empty sessionStatus.
     */
    BroadcastReceiver receiver;

    Switch ttsSwitch;
    TextView ttsVolumeOptionTextView;
    TextView ttsSpeedOptionTextView;
    TextView ttsLanguageOptionTextView;
    TextView ttsVolumeValueTextView;
    TextView ttsSpeedValueTextView;
    TextView ttsLanguageValueTextView;

    LinearLayout ttsVolumeLayout;
    LinearLayout ttsSpeedLayout;
    LinearLayout ttsLanguageLayout;

    /**
     * Each items/values pair is parallel: items[i] is the label shown and values[i] is what gets
     * stored. The language pair stays null until the engine reports back, and it is rebuilt from
     * each voice-data result.
     */
    private String[] volumeItems;
    private String[] volumeValues;
    private String[] speedItems;
    private String[] speedValues;
    private String[] languageItems;
    private String[] languageValues;

    /**
     * Besides serving as dialog titles, these strings tell showChoiceDialog which setting a pick
     * belongs to.
     */
    private String volumeTitle;
    private String speedTitle;
    private String languageTitle;

    private AlertDialog dialog;
    /**
     * Normal text colours, captured from the volume row before any greying, used to restore all
     * three rows when they are re-enabled.
     */
    private ColorStateList labelColors;
    private ColorStateList valueColors;

    SpeechHelper ttsLocaleHelper;

    ActionBar actionBar;

    /**
     * Maps a stored value back to its label by position, e.g. labels {A, B} and values {x, y} with
     * value y gives B. Returns null for an empty value, for empty or unequal-length arrays, or for
     * a value that is not present.
     */
    private String lookupLabel(String[] labels, String[] values, String value) {
        if (StringUtils.isEmpty(value) ||
                ArrayUtils.isEmpty(labels) ||
                ArrayUtils.isEmpty(values) ||
                labels.length != values.length) {
            return null;
        }

        for (int index = 0; index < values.length; index++) {
            if (values[index].equals(value)) {
                return labels[index];
            }
        }
        return null;
    }

    private void updateSwitchLabel(Switch mSwitch) {
        mSwitch.setText(mSwitch.isChecked() ? getResources().getString(R.string.on) : getResources().getString(R.string.off));
    }


    /**
     * selectedId marks the item shown as checked; callers pass the result of ArrayUtils.indexOf,
     * which is -1 when the current label is not among the items, so then nothing is checked.
     */
    private void showChoiceDialog(final String title, final String[] items, final String[] values, int selectedId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        builder.setSingleChoiceItems(items, selectedId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(TextToSpeechActivity.this)
                        .edit();
                // The setting is chosen by comparing the title, so the three titles must differ;
                // if two were equal, the earlier branch would take every pick.
                if (title.equals(volumeTitle)) {
                    ttsVolumeValueTextView.setText(items[i]);
                    editor.putString("textToSpeechVolume", values[i]).apply();
                } else if (title.equals(speedTitle)) {
                    ttsSpeedValueTextView.setText(items[i]);
                    editor.putString("textToSpeechSpeed", values[i]).apply();
                } else if (title.equals(languageTitle)) {
                    ttsLanguageValueTextView.setText(items[i]);
                    editor.putString("textToSpeechVoiceLanguage", values[i]).apply();
                }
                // Refers to the field assigned at the end of this method, so it always points at
                // the most recently created dialog.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void setSettingsEnabled(boolean enabled) {
        if (enabled) {
            ttsVolumeOptionTextView.setTextColor(labelColors);
            ttsVolumeValueTextView.setTextColor(valueColors);
            ttsVolumeLayout.setClickable(true);
            ttsSpeedOptionTextView.setTextColor(labelColors);
            ttsSpeedValueTextView.setTextColor(valueColors);
            ttsSpeedLayout.setClickable(true);
            ttsLanguageOptionTextView.setTextColor(labelColors);
            ttsLanguageValueTextView.setTextColor(valueColors);
            ttsLanguageLayout.setClickable(true);
        } else {
            ttsVolumeOptionTextView.setTextColor(Color.GRAY);
            ttsVolumeValueTextView.setTextColor(Color.LTGRAY);
            ttsVolumeLayout.setClickable(false);
            ttsSpeedOptionTextView.setTextColor(Color.GRAY);
            ttsSpeedValueTextView.setTextColor(Color.LTGRAY);
            ttsSpeedLayout.setClickable(false);
            ttsLanguageOptionTextView.setTextColor(Color.GRAY);
            ttsLanguageValueTextView.setTextColor(Color.LTGRAY);
            ttsLanguageLayout.setClickable(false);
        }
    }

    private Locale getDisplayLocale() {
        Locale locale = LocaleHelper.getLocale(getResources().getConfiguration());
        // Voice names are shown in Taiwan Chinese when the app language is zh, and in US English
        // otherwise.
        return "zh".equals(locale.getLanguage()) ? Locale.TAIWAN : Locale.US;
    }

    // Asks the default TTS engine for its installed voices; the answer arrives in onActivityResult
    private void requestTtsData() {
        // Without an engine there is no default engine package to address the request to.
        if (tts == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        intent.setPackage(tts.getDefaultEngine());
        // Request code 30000 is matched in onActivityResult to pick out this reply.
        startActivityForResult(intent, 30000);
    }

    void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so every string read here comes in
        // that language.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    void initialize() {
        receiver = receiverFactory.createNotificationReceiver(this);
        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(getResources().getString(R.string.setting_text_to_speech));
        volumeTitle = getResources().getString(R.string.text_to_speech_volume);
        speedTitle = getResources().getString(R.string.text_to_speech_speed);
        languageTitle = getResources().getString(R.string.text_to_speech_language);

        volumeItems = getResources().getStringArray(R.array.text_to_speech_volume_items);
        volumeValues = getResources().getStringArray(R.array.text_to_speech_volume_values);
        speedItems = getResources().getStringArray(R.array.text_to_speech_speed_items);
        speedValues = getResources().getStringArray(R.array.text_to_speech_speed_values);

        // These colours are captured before the switch is set below, because setting it can fire
        // the change listener, which calls setSettingsEnabled and needs the normal colours already
        // stored.
        labelColors = ttsVolumeOptionTextView.getTextColors();
        valueColors = ttsVolumeValueTextView.getTextColors();

        // The engine starts asynchronously and onInit runs later. On failure the language arrays
        // are left empty, so the language dialog offers nothing, and the default-language label is
        // shown.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    requestTtsData();
                } else {
                    languageItems = new String[0];
                    languageValues = new String[0];
                    ttsLanguageValueTextView.setText(getString(R.string.text_to_speech_default_lanuage));
                }
            }
        });

        ttsSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("textToSpeech", false));
        updateSwitchLabel(ttsSwitch);
        // The second entry of each value array is the default, so both value arrays need at least
        // two entries.
        String volume = PreferenceManager.getDefaultSharedPreferences(this).getString("textToSpeechVolume", volumeValues[1]);
        ttsVolumeValueTextView.setText(lookupLabel(volumeItems, volumeValues, volume));

        String speed = PreferenceManager.getDefaultSharedPreferences(this).getString("textToSpeechSpeed", speedValues[1]);
        ttsSpeedValueTextView.setText(lookupLabel(speedItems, speedValues, speed));

        setSettingsEnabled(ttsSwitch.isChecked());
    }

    /**
     * Runs on every checked change of the switch: it refreshes the switch text, saves the state
     * under textToSpeech and enables or disables the option rows to match.
     */
    public void ttsSwitch() {
        updateSwitchLabel(ttsSwitch);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("textToSpeech", ttsSwitch.isChecked()).apply();
        setSettingsEnabled(ttsSwitch.isChecked());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent carries no voice list, so nothing is updated and the language row keeps
        // its current text.
        if (requestCode == 30000 && data != null) {
            List<String> allVoices = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
            // An engine that names no voices offers none.
            if (allVoices == null) {
                allVoices = new ArrayList<>();
            }
            Locale displayLocale = getDisplayLocale();
            List<String> languages = new ArrayList<>();
            List<String> voices = new ArrayList<>();
            // Only Chinese, English and Cantonese voices are offered
            for (String voice : allVoices) {
                Locale locale = ttsLocaleHelper.parseLocale(voice);
                if (Locale.CHINESE.getISO3Language().equalsIgnoreCase(locale.getISO3Language())
                        || Locale.ENGLISH.getISO3Language().equalsIgnoreCase(locale.getISO3Language())
                        || "yue".equalsIgnoreCase(locale.getISO3Language())) {
                    languages.add(ttsLocaleHelper.getLanguageDisplayName(locale, displayLocale));
                    voices.add(voice);
                }
            }

            // Labels and voices were added in step, so index i of each array describes the same
            // voice.
            languageItems = languages.toArray(new String[0]);
            languageValues = voices.toArray(new String[0]);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored value is a voice string from the engine, not a label, so the label is
            // rebuilt from its parsed locale.
            String selectedLanguageValue = sharedPrefs.getString("textToSpeechVoiceLanguage", "");

            if (StringUtils.isEmpty(selectedLanguageValue)) {
                ttsLanguageValueTextView.setText(getString(R.string.text_to_speech_default_lanuage));
            } else if (allVoices.contains(selectedLanguageValue)) {
                Locale locale = ttsLocaleHelper.parseLocale(selectedLanguageValue);
                ttsLanguageValueTextView.setText(ttsLocaleHelper.getLanguageDisplayName(locale, displayLocale));
            } else {
                ttsLanguageValueTextView.setText(getString(R.string.text_to_speech_default_lanuage));
                // A stored voice the engine no longer lists is cleared; putting null removes the
                // key, so later reads get the empty-string default.
                SharedPreferences.Editor edit = sharedPrefs.edit();
                edit.putString("textToSpeechVoiceLanguage", null);
                edit.apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If onResume redirected instead of registering, the receiver is not registered and
            // this throws IllegalArgumentException, which is only logged.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Fail to unregisterReceiver");
        }
    }

    @Override
    protected void onDestroy() {
        // The engine made in initialize is released with the activity.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionStatus.isEmpty()) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and
            // finishes the activities above it, including this one.
            startActivity(IntentFactory.intentFor(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            IntentFilter intentFilter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
            registerReceiver(receiver, intentFilter);
        }
    }

    public void ttsLanguageLayoutClick(View view) {
        // Finds the shown label among the items to preselect it; if the shown text is not one of
        // them, indexOf gives -1 and nothing is preselected.
        showChoiceDialog(languageTitle, languageItems, languageValues, ArrayUtils.indexOf(languageItems, ttsLanguageValueTextView.getText().toString()));
    }

    public void ttsSpeedLayoutClick(View view) {
        showChoiceDialog(speedTitle, speedItems, speedValues, ArrayUtils.indexOf(speedItems, ttsSpeedValueTextView.getText().toString()));
    }

    public void ttsVolumeLayoutClick(View view) {
        showChoiceDialog(volumeTitle, volumeItems, volumeValues, ArrayUtils.indexOf(volumeItems, ttsVolumeValueTextView.getText().toString()));
    }
}
