/*
 * Shows drug information passed as two parallel markdown arrays, one to display and one to speak,
 * rendered with Markwon using MarginSpanFactory for headings. initialize builds one tappable view
 * per section plus combined display and voice strings. It then shows the separate sections when
 * touch accessibility is off and one combined view when it is on. Tapping a section while the
 * "textToSpeech" preference is on highlights it and speaks its content description in the current
 * locale's language. onResume registers the notification receiver and re-lays out the views if the
 * accessibility state has changed; onPause unregisters the receiver and stops speech.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.commonmark.node.Heading;

import ru.noties.markwon.AbstractMarkwonPlugin;
import ru.noties.markwon.Markwon;
import ru.noties.markwon.MarkwonSpansFactory;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.common.SpeechHelper;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrugInfoActivity extends Activity {

    private static final String TAG = DrugInfoActivity.class.getSimpleName();

    LocaleHelper densityHelper;

    WorkstoreHistory workstoreHistory;

    PushNotificationHandler receiverFactory;

    SpeechHelper voicePlaybackHelper;

    LinearLayout drugInfoLinearLayout;

    Drawable highlightBackground;

    private Markwon markdownRenderer;
    /**
     * Parallel arrays from the intent; buildSections reads voiceTexts at each index of
     * markdownTexts, so voiceTexts must be at least as long.
     */
    private String[] markdownTexts;
    private String[] voiceTexts;
    /**
     * All sections joined with blank lines; only the combined view shown when touch accessibility
     * is on uses these.
     */
    private StringBuilder markdownText;
    private StringBuilder voiceText;
    /**
     * Kept so refreshLabelViews can re-add the same section views without rebuilding them.
     */
    private List<TextView> labelViews;
    /**
     * Last touch accessibility state seen; onResume compares against it to decide whether to
     * re-lay out.
     */
    private boolean ttsEnabled = false;
    private TextToSpeech tts;
    BroadcastReceiver receiver;
    ActionBar actionBar;

    /**
     * Display markdown is rendered into the view, while the voice markdown is rendered separately
     * and stored as the content description, which speakView reads and accessibility services
     * announce.
     */
    private TextView createLabelView(int leftMargin, int topMargin, int rightMargin, int bottomMargin,
                                     String labelMdText, String voiceMdText) {

        TextView labelText = new TextView(this);
        labelText.setEms(10);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        labelText.setLayoutParams(llParams);
        markdownRenderer.setMarkdown(labelText, labelMdText);

        System.out.println(markdownRenderer.render(markdownRenderer.parse(voiceMdText)));

        labelText.setContentDescription(markdownRenderer.render(markdownRenderer.parse(voiceMdText)));
        return labelText;
    }

    /**
     * Margins are 10dp left and bottom and 15dp top and right, and the click listener makes the
     * section speak itself.
     */
    private TextView createSectionView(String labelMdText, String voiceMdText) {

        int smallMargin = densityHelper.dpToPx(this, 10f);
        int largeMargin = densityHelper.dpToPx(this, 15f);
        final TextView labelView = createLabelView(smallMargin, largeMargin, largeMargin, smallMargin, labelMdText, voiceMdText);
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakView(labelView);
            }
        });
        return labelView;
    }

    /**
     * Does nothing unless the "textToSpeech" preference is true, and it defaults to false.
     */
    private void speakView(TextView labelView) {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        if (preference.getBoolean("textToSpeech", false)) {
            // Passing null clears every highlight without changing clickability, so afterwards
            // only the tapped view is highlighted.
            updateChildStates(null);
            labelView.setBackground(highlightBackground);
            Locale locale = LocaleHelper.getLocale(getResources().getConfiguration());
            // Only the language part of the locale is passed, so a zh_TW locale gives "zh".
            String languageCode = locale.getLanguage();

            voicePlaybackHelper.speak(this, tts, labelView.getContentDescription().toString(), languageCode, false);
        }
    }

    /**
     * A null argument clears backgrounds only, while true or false also sets clickability on every
     * TextView child.
     */
    private void updateChildStates(Boolean isEnabled) {

        for (int i = 0; i < drugInfoLinearLayout.getChildCount(); i++) {
            View tempView = drugInfoLinearLayout.getChildAt(i);
            if (tempView instanceof TextView) {
                tempView.setBackground(null);
                if (isEnabled != null) {
                    tempView.setClickable(isEnabled);
                }
            }
        }
    }

    /**
     * Removing the old children first is required because the cached section views are re-added
     * and a view can have only one parent.
     */
    private void refreshLabelViews(boolean isTextMode) {
        if(drugInfoLinearLayout.getChildCount() > 0) {
            drugInfoLinearLayout.removeAllViews();
        }

        if(isTextMode) {
            for (TextView labelView : labelViews) {
                drugInfoLinearLayout.addView(labelView);
            }
        } else {
            int smallMargin = densityHelper.dpToPx(this, 10f);
            int largeMargin = densityHelper.dpToPx(this, 15f);

            // The combined view is created anew on each call and has no click listener, so tapping
            // it does not start speech.
            TextView labelView = createLabelView(smallMargin, largeMargin,
                    largeMargin, smallMargin,
                    markdownText.toString(), voiceText.toString());
            drugInfoLinearLayout.addView(labelView);
        }
    }

    /**
     * Null or empty markdownTexts leave the list and both strings empty. Two sections "A" and "B"
     * give markdownText "A\n\nB", because no separator is added after the last one.
     */
    private void buildSections() {

        labelViews = new ArrayList<>();
        markdownText = new StringBuilder();
        voiceText = new StringBuilder();

        if(ArrayUtils.isNotEmpty(markdownTexts)) {
            for (int i = 0; i < markdownTexts.length; i++) {

                TextView labelView = createSectionView(markdownTexts[i], voiceTexts[i]);
                labelViews.add(labelView);

                markdownText.append(markdownTexts[i]);
                voiceText.append(voiceTexts[i]);

                if(i != markdownTexts.length-1) {
                    markdownText.append("\n").append("\n");
                    voiceText.append("\n").append("\n");
                }
            }
        }
    }

    void finishWithResult() {
        // Reports RESULT_OK with an empty intent that carries no data.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {

        // Wrapping the base context applies the app's locale before any resource is read, so
        // titles and strings follow it.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    /**
     * Called from onViewChanged once drugInfoLinearLayout is bound; refreshLabelViews would fail
     * on a null layout if this ran earlier.
     */
    void initialize() {

        receiver = receiverFactory.createNotificationReceiver(DrugInfoActivity.this);
        // Created with no init listener; onPause stops it and onDestroy shuts it down.
        tts = new TextToSpeech(this, null);

        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(getResources().getString(R.string.my_med_drug_info));

        Markwon.Builder markdownBuilder = Markwon.builder(this);
        markdownBuilder.usePlugin(new AbstractMarkwonPlugin() {
            @Override
            public void configureSpansFactory(MarkwonSpansFactory.Builder registry) {
                registry.setFactory(Heading.class, new MarginSpanFactory());
            }
        });
        markdownRenderer = markdownBuilder.build();

        markdownTexts = getIntent().getStringArrayExtra("drugInfoMd");
        voiceTexts = getIntent().getStringArrayExtra("drugInfoMdVoice");

        ttsEnabled = voicePlaybackHelper.isTouchAccessibilityEnabled(this);

        buildSections();
        // With accessibility on, textMode is false and a single combined view is shown; with it
        // off, the separate tappable sections are shown.
        refreshLabelViews(!ttsEnabled);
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
        // Unregistering throws IllegalArgumentException when onResume took the empty-history
        // branch and registered nothing, so the exception is caught.
        try {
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
            // Views are rebuilt only when the accessibility state has changed while the activity
            // was away.
            if(ttsEnabled != tempTtsEnabled) {
                refreshLabelViews(!tempTtsEnabled);
            }
            // Clears any highlight left from earlier speech and disables section taps while
            // accessibility is on.
            updateChildStates(!tempTtsEnabled);
            ttsEnabled = tempTtsEnabled;
        }
    }
}
