/*
 * Shows a dispensed item's label details from intent extras: patient name, hospital, dispense
 * date, drug name, instructions and warnings, with text resources picked by label language. Each
 * section is a TextView with styled display text and a separate spoken content description.
 * buildSections keeps those views together with combined display and voice text. Separate tappable
 * sections are shown when touch accessibility is off and one combined view when it is on. Taps
 * speak through TextToSpeech if the "textToSpeech" preference is on. While the
 * "tutorialInstOnLabel" preference is true (its default), a tutorial popup is posted and the
 * sections are laid out only when it is dismissed.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.FontCache;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.common.SpeechHelper;
import hk.org.ha.pharmacymob.common.TutorialPopup;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstructionsOnLabelActivity extends Activity {

    private static final String TAG = InstructionsOnLabelActivity.class.getSimpleName();

    LocaleHelper densityHelper;

    WorkstoreHistory workstoreHistory;

    PushNotificationHandler receiverFactory;

    SpeechHelper voicePlaybackHelper;

    FontCache fontHelper;

    TutorialPopup tutorialOverlay;

    LinearLayout prescriptionLinearLayout;

    Drawable highlightBackground;

    /**
     * Resources for the label language rather than the app locale, set in initialize, so headings
     * match the label text.
     */
    private Resources resources;

    private DispOrderItem orderItem;

    private String englishName;

    private String chineseName;

    /**
     * "zh_TW" selects Chinese formatting, resources and speech; any other value, including null,
     * selects English.
     */
    private String labelLang;

    private StringBuilder voiceText;

    /**
     * Display text of all sections joined; the combined view shows this, with voiceText as its
     * description.
     */
    private SpannableStringBuilder spannedText;

    private List<TextView> labelViews;

    private boolean ttsEnabled = false;

    private TextToSpeech tts;

    BroadcastReceiver receiver;

    private ActionBar actionBar;

    /**
     * Takes the display text and spoken text as ready-made CharSequences; callers attach any click
     * listener.
     */
    private TextView createLabelView(int leftMargin, int topMargin, int rightMargin, int bottomMargin, CharSequence labelTextLan1, CharSequence labelVoiceLan1) {

        TextView labelView = new TextView(this);
        labelView.setEms(10);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.FILL;
        llParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        labelView.setLayoutParams(llParams);

        labelView.setText(labelTextLan1);
        labelView.setContentDescription(labelVoiceLan1);

        return labelView;
    }

    /**
     * The heading is 24sp bold and the two newlines after it are shrunk to 5sp to narrow the gap.
     * For heading "Drug" (length 4), the bold and large spans cover 0 to 4 and the small span
     * covers 4 to 6, exactly the "\n\n".
     */
    private TextView createSectionView(String heading, String content, String voiceContent) {

        SpannableStringBuilder labelSpannableText = new SpannableStringBuilder(heading+"\n\n"+content);
        labelSpannableText.setSpan(new AbsoluteSizeSpan(densityHelper.spToPx(this, 24f)), 0, heading.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        labelSpannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, heading.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        labelSpannableText.setSpan(new AbsoluteSizeSpan(densityHelper.spToPx(this, 5f)), heading.length(), heading.length()+2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The spoken text keeps the plain heading but uses voiceContent, which can differ from the
        // shown content.
        String voiceDescription = heading+"\n\n"+voiceContent;

        int verticalMargin = densityHelper.dpToPx(this, 15f);
        int horizontalMargin = densityHelper.dpToPx(this, 15f);

        final TextView labelView = createLabelView(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin, labelSpannableText, voiceDescription);
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakView(labelView, labelLang);
            }
        });
        return labelView;
    }

    /**
     * The labelLang parameter, not the field, picks the voice: "zh_TW" speaks in "zh" and anything
     * else in "en", which lets the name view force Chinese.
     */
    private void speakView(TextView labelView, String labelLang) {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        if (preference.getBoolean("textToSpeech", false)) {

            // Clears every highlight first, so only the tapped view ends up highlighted.
            updateChildStates(null);
            labelView.setBackground(highlightBackground);

            String languageCode;
            if("zh_TW".equals(labelLang)) {
                languageCode = "zh";
            } else {
                languageCode = "en";
            }
            voicePlaybackHelper.speak(this, tts, labelView.getContentDescription().toString(), languageCode, true);
        }
    }

    /**
     * Keeps labelViews, spannedText and voiceText in step, so the combined accessibility view
     * matches the separate sections. addLineBreak puts a blank line after this section.
     */
    private void appendLabelView(TextView labelView, boolean addLineBreak) {

        labelViews.add(labelView);

        spannedText.append(labelView.getText());
        if(addLineBreak) spannedText.append("\n").append("\n");

        voiceText.append(labelView.getContentDescription());
        if(addLineBreak) voiceText.append("\n").append("\n");
    }

    private void updateChildStates(Boolean isEnabled) {

        for (int i = 0; i < prescriptionLinearLayout.getChildCount(); i++) {
            View tempView = prescriptionLinearLayout.getChildAt(i);
            if (tempView instanceof TextView) {
                tempView.setBackground(null);
                if (isEnabled != null) {
                    tempView.setClickable(isEnabled);
                }
            }
        }
    }

    /**
     * Text mode shows separate tappable sections. Otherwise one view holds spannedText, with
     * voiceText as its description. The same views are re-added, and a view can have only one
     * parent, so the old children are removed first.
     */
    private void refreshLabelViews(boolean textMode) {

        if(prescriptionLinearLayout.getChildCount() > 0) {
            prescriptionLinearLayout.removeAllViews();
        }

        if(textMode) {
            for (TextView labelView : labelViews) {
                prescriptionLinearLayout.addView(labelView);
            }
        } else {

            int horizontalMargin = densityHelper.dpToPx(this, 15f);
            int verticalMargin = densityHelper.dpToPx(this, 10f);

            TextView labelView = createLabelView(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin, spannedText, voiceText);
            prescriptionLinearLayout.addView(labelView);
        }
    }

    // True if the text contains code points from the Unicode private use areas
    private boolean hasPrivateUseCharacters(String string) {
        if(StringUtils.isBlank(string)) {
            return false;
        }

        // The index moves by code point rather than by char: a supplementary code point spans two
        // chars, so j moves on twice.
        for (int j = 0; j < string.length(); ) {
            int codepoint = Character.codePointAt(string, j);

            // These cover the Basic Multilingual Plane private use block and the private use
            // planes 15 and 16.
            if (('\uE000' <= codepoint && codepoint <= '\uF8FF') ||
                    (0x0F0000 <= codepoint && codepoint <= 0x0FFFFD) ||
                    (0x100000 <= codepoint && codepoint <= 0x10FFFD)) {
                return true;
            }
            if (Character.charCount(codepoint) > 1) {
                j++;
                if (j >= string.length()) {
                    throw new IllegalArgumentException("truncated unexpectedly");
                }
            }
            j++;
        }

        return false;
    }

    private void buildSections() {

        // Sections are added in a fixed order: name, hospital, date, drug, instructions if any,
        // warnings if any. Only the warnings section omits the trailing blank line, so without
        // warnings the combined text ends in a blank line.
        labelViews = new ArrayList<>();
        spannedText = new SpannableStringBuilder();
        voiceText = new StringBuilder();

        appendLabelView(createNameView(), true);
        appendLabelView(createHospitalView(), true);

        String dispDateLan1;
        SimpleDateFormat sdf;
        // Chinese labels use a year-month-day pattern with Chinese characters; other labels use
        // day, abbreviated month and year with hyphens in US format.
        if("zh_TW".equals(labelLang)) {
            sdf = new SimpleDateFormat("yyyy年M月d日", Locale.TRADITIONAL_CHINESE);
        } else {
            sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        }

        dispDateLan1 = sdf.format(orderItem.getTicketDate());
        // The same formatted date is used as both display and spoken content.
        appendLabelView(createSectionView(resources.getString(R.string.dispDate), dispDateLan1, dispDateLan1), true);

        appendLabelView(createSectionView(resources.getString(R.string.drugName), orderItem.getItemDesc(), orderItem.getVoiceItemDesc()), true);

        if(ArrayUtils.isNotEmpty(orderItem.getInstructions())) {
            // Display and voice instruction arrays are joined separately, one line per entry, so
            // their counts need not match.
            String instructionsLan1 = StringUtils.join(orderItem.getInstructions(), "\n");
            String voiceInstructionsLan1 = StringUtils.join(orderItem.getVoiceInstructions(), "\n");
            appendLabelView(createSectionView(resources.getString(R.string.instruction), instructionsLan1, voiceInstructionsLan1), true);
        }

        if(ArrayUtils.isNotEmpty(orderItem.getWarnings())) {

            StringBuilder warningsLan1 = new StringBuilder();
            // Each shown warning gets a "• " prefix, with newlines only between entries.
            for (int i = 0; i < orderItem.getWarnings().length; i++) {

                warningsLan1.append("• ");
                warningsLan1.append(orderItem.getWarnings()[i]);
                if (i != orderItem.getWarnings().length-1) {
                    warningsLan1.append("\n");
                }
            }

            StringBuilder voiceWarningsLan1 = new StringBuilder();
            for (int i = 0; i < orderItem.getVoiceWarnings().length; i++) {

                // Spoken warnings are numbered from 1 through the bulletPoint resource, so the
                // second spoken warning is prefixed with that resource filled with "2".
                voiceWarningsLan1.append(resources.getString(R.string.bulletPoint, Integer.toString(i+1)));
                voiceWarningsLan1.append(orderItem.getVoiceWarnings()[i]);
                if (i != orderItem.getVoiceWarnings().length-1) {
                    voiceWarningsLan1.append("\n");
                }
            }
            // false because this is always the last section added.
            appendLabelView(createSectionView(resources.getString(R.string.additionalInfo), warningsLan1.toString(), voiceWarningsLan1.toString()), false);
        }
    }

    /**
     * Hospital name is 24sp bold with 15dp horizontal and 10dp vertical margins; the spoken text
     * is the separate voice hospital name.
     */
    private TextView createHospitalView() {

        final TextView hospitalView;
        String hospNameLan1 = orderItem.getHospName();
        SpannableStringBuilder spannableText1 = new SpannableStringBuilder(hospNameLan1);
        spannableText1.setSpan(new AbsoluteSizeSpan(densityHelper.spToPx(this, 24f)), 0, hospNameLan1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableText1.setSpan(new StyleSpan(Typeface.BOLD), 0, hospNameLan1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int horizontalMargin = densityHelper.dpToPx(this, 15f);
        int verticalMargin = densityHelper.dpToPx(this, 10f);
        hospitalView = createLabelView(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin, spannableText1, orderItem.getVoiceHospName());
        hospitalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakView(hospitalView, labelLang);
            }
        });
        return hospitalView;
    }

    /**
     * When chineseName contains private use characters, the spoken name falls back to englishName
     * alone; otherwise the full displayed name is spoken.
     */
    private TextView createNameView() {

        final TextView nameView;
        String patNameLan1 = composeFullName();

        String patVoiceNameLan1;
        if(hasPrivateUseCharacters(chineseName)) {
            patVoiceNameLan1 = englishName;
        } else {
            patVoiceNameLan1 = patNameLan1;
        }

        SpannableStringBuilder spannableText1 = new SpannableStringBuilder(patNameLan1);
        spannableText1.setSpan(new AbsoluteSizeSpan(densityHelper.spToPx(this, 24f)), 0, patNameLan1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableText1.setSpan(new StyleSpan(Typeface.BOLD), 0, patNameLan1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // composeFullName puts chineseName first, so this font span covers exactly the Chinese
        // part of the name.
        spannableText1.setSpan(new StyledTypefaceSpan("", fontHelper.getTypeface(this, "HA_Mingliu.ttf")), 0, chineseName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int horizontalMargin = densityHelper.dpToPx(this, 15f);
        int verticalMargin = densityHelper.dpToPx(this, 10f);
        nameView = createLabelView(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin, spannableText1, patVoiceNameLan1);
        nameView.setIncludeFontPadding(false);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is always spoken with the "zh" voice, whatever the label language.
                speakView(nameView, "zh_TW");
            }
        });
        return nameView;
    }

    /**
     * Chinese name first, then the English name on a new line. The newline is added only when both
     * are non-blank, so Chinese "X" and English "Y" give "X\nY", and an empty Chinese name with
     * "Y" gives "Y".
     */
    private String composeFullName() {
        StringBuilder patName = new StringBuilder(chineseName);
        if (!StringUtils.isBlank(englishName)) {
            if (!StringUtils.isBlank(patName.toString())) {
                patName.append("\n");
            }
            patName.append(englishName);
        }
        return patName.toString();
    }

    void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    /**
     * Runs once the layout is bound, and reads the name, label language and DispOrderItem extras
     * before buildSections uses them.
     */
    void initialize() {

        receiver = receiverFactory.createNotificationReceiver(InstructionsOnLabelActivity.this);
        tts = new TextToSpeech(this, null);

        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(getResources().getString(R.string.my_med_instructions_on_label));

        englishName = getIntent().getStringExtra("engPatName");

        chineseName = getIntent().getStringExtra("chiPatName");
        labelLang = getIntent().getStringExtra("labelLang");
        orderItem = (DispOrderItem) getIntent().getSerializableExtra("dispOrderItem");

        String resourceLocale;
        if("zh_TW".equals(labelLang)) {
            resourceLocale = "zh";
        } else {
            resourceLocale = "en";
        }
        // Resources are loaded for "zh" or "en" according to labelLang, independent of the app
        // locale.
        resources = densityHelper.getLocalizedResources(this, resourceLocale);

        ttsEnabled = voicePlaybackHelper.isTouchAccessibilityEnabled(this);

        buildSections();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("tutorialInstOnLabel", true)) {
            // Posting delays the popup until the layout has been handled; until it is dismissed,
            // the layout has no children.
            prescriptionLinearLayout.post(new Runnable() {
                @Override
                public void run() {
                    final String[] description = new String[]{resources.getString(R.string.tutorial_voice_tts_status), resources.getString(R.string.tutorial_voice_instructions_on_label)};
                    boolean isChiLabelLang = "zh_TW".equals(labelLang);
                    final int[] images;
                    if (isChiLabelLang) {
                        images = new int[]{R.drawable.tutorial_chi_tts_status, R.drawable.tutorial_chi_instructions_on_label};
                    } else {
                        images = new int[]{R.drawable.tutorial_eng_tts_status, R.drawable.tutorial_eng_instructions_on_label};
                    }
                    tutorialOverlay.show(InstructionsOnLabelActivity.this, images, description, "tutorialInstOnLabel", new TutorialPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Reads ttsEnabled at dismissal time, so an accessibility change
                            // picked up by onResume in the meantime is respected.
                            refreshLabelViews(!ttsEnabled);
                        }
                    });
                }
            });
        } else {
            refreshLabelViews(!ttsEnabled);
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
            // Unregistering throws IllegalArgumentException when onResume took the empty-history
            // branch and registered nothing, so the exception is caught.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG,"Fail to unregisterReceiver");
        }
        if (tts != null) {
            tts.stop();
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
        // When workstoreHistory reports empty, the app returns to MainActivity, clearing the
        // activities above it, and no receiver is registered.
        if (workstoreHistory.isEmpty()) {
            startActivity(
                    IntentFactory.intentFor(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            IntentFilter intentFilter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
            registerReceiver(receiver, intentFilter);

            boolean tempTtsEnabled = voicePlaybackHelper.isTouchAccessibilityEnabled(this);
            // While the tutorial is showing nothing is laid out, because its dismiss listener does
            // the layout with the updated ttsEnabled.
            if (ttsEnabled != tempTtsEnabled && !tutorialOverlay.isShowing()) {
                refreshLabelViews(!tempTtsEnabled);
            }
            // Clears leftover highlights and disables section taps while touch accessibility is
            // on.
            updateChildStates(!tempTtsEnabled);
            ttsEnabled = tempTtsEnabled;
        }
    }
}
