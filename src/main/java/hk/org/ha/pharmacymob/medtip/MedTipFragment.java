/*
 * Builds a screen of medication tips from string resources and reads a tapped tip aloud.
 * initialize creates the speech engine and calls initTips, which turns each title and description
 * pair into a styled TextView and also gathers all of them into one combined text and one combined
 * spoken description. updateContent then shows either the separate tip views or a single view
 * holding the combined text. onResume rechecks the touch accessibility setting and switches
 * layouts when it changes, and speak voices a tip only when the textToSpeech preference is on.
 */
package hk.org.ha.pharmacymob.medtip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.SpeechHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MedTipFragment extends Fragment {


    private TextToSpeech tts;
    Drawable highlightBackground;
    private SpannableStringBuilder fullText;
    private StringBuilder fullDescription;
    private List<TextView> textViews;
    private boolean ttsEnabled = false;
    private Context context;
    private Resources resources;
    LinearLayout container;
    LocaleHelper density;
    SpeechHelper speechHelper;

    private TextView createTextView(int left, int top, int right, int bottom, CharSequence viewText, CharSequence contentDescription) {
        TextView textView = new TextView(context);

        textView.setEms(10);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.FILL;
        // Margins are given in pixels; callers convert from dp with density.dpToPx.
        layoutParams.setMargins(left, top, right, bottom);
        textView.setLayoutParams(layoutParams);

        textView.setText(viewText);
        textView.setContentDescription(contentDescription);

        return textView;
    }


    private TextView createTipView(String title, String description) {

        // Title and description become one string; the range 0 to title.length() then gets a
        // larger size and bold style.
        SpannableStringBuilder viewText = new SpannableStringBuilder(title + description);
        applyBold(viewText);
        // AbsoluteSizeSpan with a single int takes pixels, so 24 sp is converted first.
        viewText.setSpan(new AbsoluteSizeSpan(density.spToPx(context, 24)), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        viewText.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String slash = " " + getString(R.string.slash) + " ";
        // The content description, which speak reads aloud, swaps each "/" for the localized slash
        // word padded with spaces, so "A/B" becomes "A", the word, then "B".
        String spokenText = viewText.toString().replace("/", slash);

        Locale locale = LocaleHelper.getLocale(getResources().getConfiguration());
        if ("zh".equals(locale.getLanguage())) {
            // Full-width slashes are swapped the same way, but only for the zh locale.
            spokenText = spokenText.replace("／", slash);
        }

        int padding = density.dpToPx(context, 15);
        final TextView tipTextView = createTextView(padding, padding, padding, padding, viewText, spokenText);

        tipTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speak(tipTextView);
            }
        });

        return tipTextView;
    }

    // Turns <b>...</b> markup into bold spans.
    private void applyBold(SpannableStringBuilder viewText) {
        // Worked case: "x<b>ab</b>y" gives bStart 1 and bEnd 6; removing "</b>" gives "x<b>aby",
        // removing "<b>" gives "xaby", and bold spans 1 to 3, which is "ab". Each pass removes one
        // pair until no "<b>" remains.
        boolean stop = false;
        while (!stop) {
            String text = viewText.toString();
            int bStart = text.indexOf("<b>");
            if (bStart == -1) {
                stop = true;
            } else {
                int bEnd = viewText.toString().indexOf("</b>");
                if (bEnd != -1 && bEnd > bStart) {
                    // The closing tag is removed first so bStart stays valid; removing the opening
                    // tag first would shift bEnd left by 3.
                    viewText.replace(bEnd, bEnd + 4, "");
                    viewText.replace(bStart, bStart + 3, "");

                    // bEnd - 3 accounts for the three characters of "<b>" removed before it.
                    viewText.setSpan(new StyleSpan(Typeface.BOLD), bStart, bEnd - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private void speak(final TextView tipTextView) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to false, so taps do nothing until it is turned on.
        boolean speak = sharedPreferences.getBoolean("textToSpeech", false);

        if (!speak) {
            return;
        }

        // Passing null clears every highlight and leaves clickability unchanged.
        resetViews(null);

        tipTextView.setBackground(highlightBackground);
        Locale locale = LocaleHelper.getLocale(getResources().getConfiguration());
        String language = locale.getLanguage();
        // The content description, not the visible text, is spoken, so the slash substitution
        // applies.
        speechHelper.speak(context, tts, tipTextView.getContentDescription().toString(), language, false);

    }

    /**
     * With clickable null only backgrounds are cleared; true or false also sets clickability on
     * each TextView child.
     */
    private void resetViews(Boolean clickable) {

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof TextView) {
                view.setBackground(null);
                if (clickable != null) {
                    view.setClickable(clickable);
                }
            }
        }
    }

    private TextView createFooterView(String viewText) {

        SpannableStringBuilder footerText = new SpannableStringBuilder(viewText);
        footerText.setSpan(new StyleSpan(Typeface.BOLD), 0, viewText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int padding = density.dpToPx(context, 15);
        // The footer gets a 45 dp bottom margin against 15 dp elsewhere, and its spoken text is
        // the bold text itself, with no slash substitution.
        final TextView textView = createTextView(padding, padding, padding, density.dpToPx(context, 45), footerText, footerText);

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speak(textView);
            }
        });

        return textView;
    }

    private void addTip(int titleId, int descriptionId) {

        String title = resources.getString(titleId);
        String description = resources.getString(descriptionId);
        TextView textView = createTipView(title, description);

        textViews.add(textView);
        // Every tip is followed by a blank line in both combined texts; the footer is appended
        // last with none.
        fullText.append(textView.getText()).append("\n").append("\n");
        fullDescription.append(textView.getContentDescription()).append("\n").append("\n");
    }

    private void initTips() {

        // Fresh collections each time, so calling initTips again drops the views built before.
        textViews = new ArrayList<TextView>();
        fullText = new SpannableStringBuilder();
        fullDescription = new StringBuilder();

        addTip(R.string.med_tip_title_1, R.string.med_tip_detail_1);
        addTip(R.string.med_tip_title_2, R.string.med_tip_detail_2);
        addTip(R.string.med_tip_title_3, R.string.med_tip_detail_3);
        addTip(R.string.med_tip_title_4, R.string.med_tip_detail_4);
        addTip(R.string.med_tip_title_5, R.string.med_tip_detail_5);
        addTip(R.string.med_tip_title_6, R.string.med_tip_detail_6);
        addTip(R.string.med_tip_title_7, R.string.med_tip_detail_7);
        addTip(R.string.med_tip_title_8, R.string.med_tip_detail_8);
        addFooter(R.string.med_tip_footer);
    }

    private void addFooter(int footerId) {
        String footer = resources.getString(footerId);
        TextView textView = createFooterView(footer);
        textViews.add(textView);
        fullText.append(textView.getText());
        fullDescription.append(textView.getContentDescription());
    }

    private void updateContent(boolean oneByOne) {
        if (container.getChildCount() > 0) {
            // The views are removed before re-adding, since the same TextView objects from
            // textViews are placed back and a view can have only one parent.
            container.removeAllViews();
        }

        if (oneByOne) {
            for (TextView v : textViews) {
                container.addView(v);
            }
        } else {
            int padding = density.dpToPx(context, 15);
            // The combined view shows fullText, carries fullDescription as its content description
            // and has no click listener, so tapping it does not call speak.
            TextView textView = createTextView(padding, padding, padding, padding, fullText, fullDescription);
            container.addView(textView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tts != null) {
            // Stops speech in progress when the fragment leaves the foreground.
            tts.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initialize makes a new engine for each view, so each is released with its view.
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The setting is read again because it may have changed while the fragment was paused.
        boolean ttsOn = speechHelper.isTouchAccessibilityEnabled(context);

        // The layout is rebuilt only on a change; for example, ttsEnabled false and ttsOn true
        // calls updateContent(false), showing the combined view.
        if (ttsEnabled != ttsOn) {
            updateContent(!ttsOn);
        }

        // Always runs to clear highlights; TextView children are clickable only while touch
        // accessibility is off.
        resetViews(!ttsOn);
        ttsEnabled = ttsOn;
    }


    void initialize() {
        context = getActivity();
        resources = context.getResources();
        // Created with no init listener; this engine is passed to speechHelper on every spoken
        // tip.
        tts = new TextToSpeech(context, null);

        ttsEnabled = speechHelper.isTouchAccessibilityEnabled(context);

        initTips();
        updateContent(!ttsEnabled);

    }

}
