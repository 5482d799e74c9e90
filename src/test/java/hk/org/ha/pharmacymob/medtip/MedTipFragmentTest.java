/*
 * Tests the medication tips screen at drawer position 3 through MainActivity_, keeping the
 * ActivityController so a test can pause, resume or switch drawer items later. The tips layout
 * holds eight tip TextViews and a footer, each with a bold title; tapping one speaks it through
 * TextToSpeech only when the "textToSpeech" preference is on and gives it a background. Under
 * touch exploration the nine views are replaced by one combined view. ShadowTextToSpeech exposes
 * the latest engine, what it last spoke and its language.
 */
package hk.org.ha.pharmacymob.medtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.org.ha.pharmacymob.MainActivity_;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MedTipFragmentTest {

	private Application app;
	/**
	 * Set by openTips so tests can later pause, resume or switch items on the same activity.
	 */
	private ActivityController<MainActivity_> controller;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		StandIn.server();
	}

	/** Opens drawer position 3 once the start has settled (terms dialog on a first start). */
	private LinearLayout openTips() {
		controller = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ activity = controller.get();
		StandIn.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		activity.selectItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(fragment instanceof MedTipBoundFragment);
		return fragment.getView().findViewById(R.id.medTipLayout);
	}

	/**
	 * True only for a bold StyleSpan that starts and ends exactly at the given range; a wider span
	 * or one covering part of it does not count.
	 */
	private static boolean bold(Spanned text, int start, int end) {
		for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
			if (span.getStyle() == Typeface.BOLD && text.getSpanStart(span) == start && text.getSpanEnd(span) == end) {
				return true;
			}
		}
		return false;
	}

	private static ShadowTextToSpeech tts() {
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Gives null when no TextToSpeech engine has been created yet.
		return engine == null ? null : shadowOf(engine);
	}

	@Test
	public void showsTipsInBoldAndSpeaksTappedTip() {
		LinearLayout tips = openTips();
		int[] titles = {R.string.med_tip_title_1, R.string.med_tip_title_2, R.string.med_tip_title_3,
				R.string.med_tip_title_4, R.string.med_tip_title_5, R.string.med_tip_title_6,
				R.string.med_tip_title_7, R.string.med_tip_title_8};
		int[] details = {R.string.med_tip_detail_1, R.string.med_tip_detail_2, R.string.med_tip_detail_3,
				R.string.med_tip_detail_4, R.string.med_tip_detail_5, R.string.med_tip_detail_6,
				R.string.med_tip_detail_7, R.string.med_tip_detail_8};
		// Nine children: tips 1 to 8 at indexes 0 to 7 and the footer at index 8.
		assertEquals(9, tips.getChildCount());
		for (int i = 0; i < 8; i++) {
			String title = app.getString(titles[i]);
			Spanned text = (Spanned) ((TextView) tips.getChildAt(i)).getText();
			// The text is the title joined straight to the detail, with the detail's <b> tags gone
			// because they become bold spans.
			assertEquals(title + app.getString(details[i]).replace("<b>", "").replace("</b>", ""), text.toString());
			assertTrue(bold(text, 0, title.length()));
			AbsoluteSizeSpan[] size = text.getSpans(0, title.length(), AbsoluteSizeSpan.class);
			// The title carries exactly one AbsoluteSizeSpan, larger than the view's own text
			// size.
			assertTrue(size.length == 1 && size[0].getSize() > ((TextView) tips.getChildAt(i)).getTextSize());
			assertTrue(tips.getChildAt(i).isClickable());
		}
		// tip 1 says "Take your medicine <b>as directed</b>."
		Spanned first = (Spanned) ((TextView) tips.getChildAt(0)).getText();
		int start = first.toString().indexOf("as directed");
		assertTrue(bold(first, start, start + "as directed".length()));
		String footer = app.getString(R.string.med_tip_footer);
		Spanned footerText = (Spanned) ((TextView) tips.getChildAt(8)).getText();
		assertEquals(footer, footerText.toString());
		assertTrue(bold(footerText, 0, footer.length()));

		// Speech is switched on only here, so the taps before this point speak nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("textToSpeech", true).commit();
		tips.getChildAt(6).performClick();
		// tip 7 says "doctor/pharmacist": the slash is read as its word
		String seventh = ((TextView) tips.getChildAt(6)).getText().toString();
		assertTrue(seventh.contains("/"));
		// Each "/" is spoken as the slash string padded with a space on each side, so
		// "doctor/pharmacist" becomes "doctor", a space, that string, a space, then "pharmacist".
		assertEquals(seventh.replace("/", " " + app.getString(R.string.slash) + " "), tts().getLastSpokenText());
		assertEquals(Locale.ENGLISH, tts().getCurrentLanguage());
		assertNotNull(tips.getChildAt(6).getBackground());
		tips.getChildAt(8).performClick();
		assertEquals(footer, tts().getLastSpokenText());
		// Tapping the footer moves the highlight: tip 7 loses its background and the footer gains
		// one.
		assertNull(tips.getChildAt(6).getBackground());
		assertNotNull(tips.getChildAt(8).getBackground());
	}

	@Test
	public void speaksNothingWhenSettingOffAndChineseInChinese() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "zh").commit();
		LinearLayout tips = openTips();
		tips.getChildAt(1).performClick();
		// With the setting off an engine exists but speaks nothing, and the tapped tip stays
		// without a background.
		assertNull(tts().getLastSpokenText());
		assertNull(tips.getChildAt(1).getBackground());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("textToSpeech", true).commit();
		tips.getChildAt(1).performClick();
		assertEquals(((TextView) tips.getChildAt(1)).getText().toString(), tts().getLastSpokenText());
		// In the zh language the engine is set to a Chinese locale and the text is spoken as
		// shown.
		assertEquals("zh", tts().getCurrentLanguage().getLanguage());

		// Leaving the tips releases their engine.
		ShadowTextToSpeech engine = tts();
		// Selecting drawer item 5 replaces the tips fragment; the saved shadow must then report
		// its engine shut down.
		controller.get().selectItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engine.isShutdown());
	}

	@Test
	public void touchExplorationShowsOneCombinedViewRebuiltOnResume() {
		LinearLayout tips = openTips();
		String combined = "";
		for (int i = 0; i < 9; i++) {
			// The nine texts joined by blank lines, with nothing after the footer.
			combined += ((TextView) tips.getChildAt(i)).getText() + (i < 8 ? "\n\n" : "");
		}
		String spoken = combined.replace("/", " " + app.getString(R.string.slash) + " ");

		AccessibilityManager am = (AccessibilityManager) controller.get().getSystemService(AccessibilityManager.class);
		shadowOf(am).setEnabled(true);
		shadowOf(am).setTouchExplorationEnabled(true);
		// Pausing and resuming makes the screen read the accessibility state again; with touch
		// exploration on, it shows one non-clickable view whose content description has each slash
		// spelled out.
		controller.pause().resume();
		assertEquals(1, tips.getChildCount());
		TextView all = (TextView) tips.getChildAt(0);
		assertEquals(combined, all.getText().toString());
		assertEquals(spoken, all.getContentDescription().toString());
		assertFalse(all.isClickable());

		shadowOf(am).setTouchExplorationEnabled(false);
		// With touch exploration off, another resume restores the nine separate clickable views.
		controller.pause().resume();
		assertEquals(9, tips.getChildCount());
		assertTrue(tips.getChildAt(0).isClickable());
	}
}
