/*
 * Robolectric tests for DrugInfoActivity_, which is opened with the "drugInfoMd" and
 * "drugInfoMdVoice" extras taken from a DrugDoc fetched through SharedApiClient. open() builds
 * that intent, checks the action bar title and returns the container of section views. One test
 * checks markdown rendering with Markwon's HeadingSpan, speech on tap when the "textToSpeech"
 * preference is on, and engine shutdown when the screen closes. The other checks that touch
 * exploration gives one combined, non-clickable view whose content description reads the steps as
 * words.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.vo.DrugDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import ru.noties.markwon.core.spans.HeadingSpan;

/** Drug information, opened with the document the scanner passes. */
@RunWith(RobolectricTestRunner.class)
public class DrugInfoActivityTest {

	private Application app;
	private ActivityController<DrugInfoActivity_> controller;

	/**
	 * Runs before each test, so the server and the workstore history are in place before any
	 * screen opens.
	 */
	@Before
	public void loadSession() {
		StandIn.server();
		app = RuntimeEnvironment.getApplication();
		StandIn.loadWorkstores();
	}

	/** Opens the screen as ScannerBaseFragment.showDrugDoc does, with the stand-in's document. */
	private LinearLayout open(String itemCode) {
		// Both extras come from the same document: the sections shown and their voice versions.
		DrugDoc doc = SharedApiClient.getInstance(app).getDrugDoc(itemCode);
		Intent intent = new Intent(app, DrugInfoActivity_.class).putExtra("drugInfoMd", doc.getSections())
				.putExtra("drugInfoMdVoice", doc.getVoiceSections());
		controller = Robolectric.buildActivity(DrugInfoActivity_.class, intent).setup();
		DrugInfoActivity_ info = controller.get();
		assertEquals(info.getString(R.string.my_med_drug_info), info.getActionBar().getTitle());
		return info.findViewById(R.id.drugInfoLinearLayout);
	}

	private String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Reads the latest TextToSpeech instance, so the result is null until something has been
		// spoken.
		return shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void sectionsRenderedAsMarkdownAndSpokenWhenSettingOn() {
		LinearLayout sections = open("PARA01");
		// PARA01 has three sections, each its own TextView, and the test reads the first two.
		assertEquals(3, sections.getChildCount());
		TextView first = (TextView) sections.getChildAt(0);
		TextView second = (TextView) sections.getChildAt(1);
		assertEquals("What is this medicine for?\n\nParacetamol relieves mild to moderate pain and brings down a fever.",
				first.getText().toString());
		assertEquals("How should I take it?\n\nSwallow the tablets with water.\nLeave at least 4 hours between doses.\n"
				+ "Do not take more than 8 tablets in 24 hours.", second.getText().toString());

		// The heading keeps its span but draws no rule under it.
		Spanned text = (Spanned) first.getText();
		HeadingSpan[] headings = text.getSpans(0, text.length(), HeadingSpan.class);
		assertEquals(1, headings.length);
		boolean[] drawn = {false};
		// This Canvas only records whether drawRect was called, so drawing the heading's leading
		// margin shows whether a rule would appear under it.
		Canvas canvas = new Canvas() {
			@Override
			public void drawRect(Rect r, Paint paint) {
				drawn[0] = true;
			}
		};
		headings[0].drawLeadingMargin(canvas, new Paint(), 0, 1, 0, 10, 20, text, 0, text.getSpanEnd(headings[0]),
				true, first.getLayout());
		assertFalse(drawn[0]);

		// With the preference still off, a tap speaks nothing and leaves no highlight background.
		second.performClick();
		assertNull(spoken());
		assertNull(second.getBackground());

		// The preference is set after the screen opened, and the next taps speak, so it is read at
		// tap time.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("textToSpeech", true).commit();
		first.performClick();
		second.performClick();
		// Only the last tapped section is spoken, with its line breaks turned into single spaces;
		// it also keeps the highlight while the first section loses it.
		assertEquals("How should I take it? Swallow the tablets with water. Leave at least 4 hours between doses. "
				+ "Do not take more than 8 tablets in 24 hours.", spoken());
		assertEquals("en", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());
		assertNotNull(second.getBackground());
		assertNull(first.getBackground());

		// Closing the screen releases its engine.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void touchExplorationShowsOneCombinedView() {
		// Touch exploration is turned on before open(), because the screen decides on a single
		// combined view while it is created.
		AccessibilityManager am = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
		shadowOf(am).setEnabled(true);
		shadowOf(am).setTouchExplorationEnabled(true);
		LinearLayout sections = open("SALB01");
		assertEquals(1, sections.getChildCount());
		TextView all = (TextView) sections.getChildAt(0);
		assertEquals("What is this medicine for?\n\nSalbutamol opens the airways and relieves wheezing and shortness of breath."
				+ "\n\nHow should I use it?\n\nShake the inhaler.\nBreathe out fully.\n"
				+ "Press once while breathing in slowly and deeply.\nHold your breath for 10 seconds.", all.getText().toString());
		// The content description joins heading and text with a space and reads the steps as "One,
		// shake the inhaler.", lower-casing each step's first letter.
		assertEquals("What is this medicine for? Salbutamol opens the airways and relieves wheezing and shortness of breath."
				+ "\n\nHow should I use it? One, shake the inhaler. Two, breathe out fully. Three, press once while "
				+ "breathing in slowly and deeply. Four, hold your breath for 10 seconds.", all.getContentDescription().toString());
		assertFalse(all.isClickable());
	}
}
