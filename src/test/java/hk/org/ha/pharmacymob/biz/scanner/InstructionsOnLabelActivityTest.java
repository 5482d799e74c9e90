/*
 * Drives InstructionsOnLabelActivity_ under Robolectric with the same extras the scanner sends,
 * and checks four things: the six label sections, what text-to-speech says for a tapped section,
 * that the engine shuts down when the screen closes, and the first-run tutorial popup. Each test
 * starts in loadSession, where StandIn.server() starts and workstores load. open then fetches a
 * DispOrderItem through SharedApiClient and builds the screen. skipTutorial must run before open
 * if the sections are to be present at once. Otherwise the tutorial popup shows and the layout
 * stays empty until closeTutorial presses its OK button.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.common.FontManager;
import hk.org.ha.pharmacymob.vo.DispOrderItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Instructions on the label, opened with the extras the scanner passes. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsOnLabelActivityTest {

	/**
	 * getDispOrderItem resolves these identifiers to items: PARA_UUID to the item with code
	 * PARA01, and AMOX_UUID to the item described as "AMOXICILLIN 250MG CAPSULE".
	 */
	private static final String PARA_UUID = "3f2c1a9e-5b7d-4e21-9c3a-1d2e3f4a5b6c";
	private static final String AMOX_UUID = "b5c6d7e8-f9a0-4b1c-9d2e-3f4a5b6c7d8e";

	private Application app;
	/**
	 * Holds the screen last opened by open, so a test can later drive it through pause, stop and
	 * destroy.
	 */
	private ActivityController<InstructionsOnLabelActivity_> controller;

	@Before
	public void loadSession() {
		StandIn.server();
		app = RuntimeEnvironment.getApplication();
		StandIn.loadWorkstores();
	}

	/** Opens the screen as ScannerBaseFragment.showDispOrderItem does, with the stand-in's item. */
	private LinearLayout open(String uuid, String chineseName, String labelLang) {
		// The item is fetched with the same labelLang that goes into the extras, so the item's
		// text matches the language the screen renders.
		DispOrderItem item = SharedApiClient.getInstance(app).getDispOrderItem(uuid, labelLang);
		Intent intent = new Intent(app, InstructionsOnLabelActivity_.class).putExtra("engPatName", "CHAN TAI MAN")
				.putExtra("chiPatName", chineseName).putExtra("labelLang", labelLang).putExtra("dispOrderItem", item);
		// setup() takes the activity through create, start and resume. The main looper is then
		// idled so work posted during those steps has run before the layout is returned.
		controller = Robolectric.buildActivity(InstructionsOnLabelActivity_.class, intent).setup();
		InstructionsOnLabelActivity_ label = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return label.findViewById(R.id.instructionsOnLabelLayout);
	}

	private void skipTutorial() {
		// commit writes synchronously, so both values are in place before open reads them. Setting
		// tutorialInstOnLabel to false stops the popup, and setting textToSpeech to true makes a
		// tap on a section speak, which speak depends on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialInstOnLabel", false)
				.putBoolean("textToSpeech", true).commit();
	}

	private static String text(LinearLayout label, int i) {
		// Assumes child i is a TextView; any other kind of view throws ClassCastException.
		return ((TextView) label.getChildAt(i)).getText().toString();
	}

	/** Taps section i and gives what was spoken and in which language. */
	private static String speak(LinearLayout label, int i) {
		label.getChildAt(i).performClick();
		// Reads the newest engine, so the result belongs to the screen opened most recently. The
		// result has the form "language: text", for example "zh: 陳大文\nCHAN TAI MAN".
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getCurrentLanguage().getLanguage() + ": " + shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void chineseLabelShownAndSpokenInChinese() {
		skipTutorial();
		LinearLayout label = open(PARA_UUID, "陳大文", "zh_TW");
		// The six children are, in order: name, hospital, dispensing date, drug name, directions
		// and additional information.
		assertEquals(6, label.getChildCount());
		assertEquals("陳大文\nCHAN TAI MAN", text(label, 0));
		Spanned name = (Spanned) ((TextView) label.getChildAt(0)).getText();
		// Only the Chinese line carries a typeface span. It ends at 3, the length of "陳大文", so the
		// English line after the newline keeps the default font.
		StyledTypefaceSpan[] font = name.getSpans(0, name.length(), StyledTypefaceSpan.class);
		assertEquals(1, font.length);
		assertEquals(3, name.getSpanEnd(font[0]));
		TextPaint paint = new TextPaint();
		// updateDrawState applies the span's typeface to a fresh paint. assertSame checks that
		// FontManager hands back the same cached typeface instance rather than an equal one.
		font[0].updateDrawState(paint);
		assertSame(FontManager.getInstance(app).getTypeface(app, "HA_Mingliu.ttf"), paint.getTypeface());
		assertEquals("海景醫院", text(label, 1));
		assertEquals("配藥日期\n\n2026年7月30日", text(label, 2));
		assertEquals("藥物名稱\n\n撲熱息痛 500毫克 藥丸", text(label, 3));
		assertEquals("用法指示\n\n每次服 2 粒\n痛時服，每日最多 4 次", text(label, 4));
		assertEquals("附加資料\n\n• 24小時內不可服用多於8粒\n• 避免同時服用其他含撲熱息痛的藥物", text(label, 5));

		// Speech differs from display here: each "•" bullet is spoken as a numbered "第1點：", "第2點："
		// prefix.
		assertEquals("zh: 附加資料\n\n第1點：24小時內不可服用多於8粒\n第2點：避免同時服用其他含撲熱息痛的藥物", speak(label, 5));
		// Against the displayed "撲熱息痛 500毫克 藥丸", the digits are spoken as Chinese numerals and the
		// spaces are dropped.
		assertEquals("zh: 藥物名稱\n\n撲熱息痛五百毫克藥丸", speak(label, 3));
		assertEquals("zh: 陳大文\nCHAN TAI MAN", speak(label, 0));
	}

	@Test
	public void englishLabelAndPrivateUseNameSpokenInEnglishOnly() {
		skipTutorial();
		// The Chinese name contains a private-use Unicode character and is displayed unchanged.
		LinearLayout label = open(AMOX_UUID, "陳\uE001文", "en");
		assertEquals("陳\uE001文\nCHAN TAI MAN", text(label, 0));
		assertEquals("Sha Tin Valley Hospital", text(label, 1));
		assertEquals("Dispensing date\n\n28-Jul-2026", text(label, 2));
		assertEquals("Additional information\n\n• Finish the whole course", text(label, 5));
		assertEquals("en: Additional information\n\nPoint 1: Finish the whole course", speak(label, 5));
		// substring(4) removes the "en: " prefix. Because only "CHAN TAI MAN" remains, the Chinese
		// line was left out of the speech.
		assertEquals("CHAN TAI MAN", speak(label, 0).substring(4));

		// Closing the screen releases its engine.
		controller.pause().stop().destroy();
		// The last engine instance is still this screen's, because nothing created another after
		// speak.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	private PopupWindow tutorial() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The latest popup may be left over from an earlier screen. The isShowing check means null
		// stands for "no tutorial visible now".
		return popup != null && popup.isShowing() ? popup : null;
	}

	private LinearLayout closeTutorial(LinearLayout label, boolean dontShowAgain) {
		PopupWindow popup = tutorial();
		// While the two-page tutorial shows, the label has no sections yet.
		assertEquals(2, ((ViewPager) popup.getContentView().findViewById(R.id.tutorialViewPager)).getAdapter().getCount());
		assertEquals(0, label.getChildCount());
		((CheckBox) popup.getContentView().findViewById(R.id.dontShowAgainViewCbx)).setChecked(dontShowAgain);
		popup.getContentView().findViewById(R.id.okBtn).performClick();
		// Idling a full second lets delayed work after OK run; only after that do the six sections
		// appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(6, label.getChildCount());
		return label;
	}

	@Test
	public void twoPageTutorialFirstUntilDontShowAgain() {
		// With the box unchecked the tutorial shows again on the next open. With it checked, the
		// third open shows none and lays out the sections straight away.
		closeTutorial(open(PARA_UUID, "陳大文", "en"), false);
		closeTutorial(open(PARA_UUID, "陳大文", "en"), true);
		LinearLayout label = open(PARA_UUID, "陳大文", "en");
		assertNull(tutorial());
		assertEquals(6, label.getChildCount());
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void tutorialImageFitsTheWidthOfATallScreen() {
		open(PARA_UUID, "陳大文", "en");
		View pager = tutorial().getContentView().findViewById(R.id.tutorialViewPager);
		// Robolectric's default density is mdpi, where 1 dp equals 1 px, so a width of at most 360
		// means the pager fits the 360dp screen. On failure the message shows the width it
		// measured.
		assertTrue(pager.getLayoutParams().width + " px", pager.getLayoutParams().width <= 360);
	}
}
