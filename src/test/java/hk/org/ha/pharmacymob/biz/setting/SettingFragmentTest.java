/*
 * Tests the settings fragment reached at drawer position 5 of MainActivity_. It checks the nine
 * rows and their titles and the screens the rows open, and that choosing Chinese saves the
 * language and restarts main in Chinese. It also checks the text-to-speech screen: the engine's
 * voice check, the stored choices, and the switch row following the result back. The last test
 * turns the tutorial switches off and checks that the scanner then skips its tutorial. Every test
 * begins with the app started and settings open. restoreLocale clears the saved language and
 * resets the default Locale, so a Chinese choice does not leak into other tests.
 */
package hk.org.ha.pharmacymob.biz.setting;

import static hk.org.ha.pharmacymob.MainActivityTest.content;
import static hk.org.ha.pharmacymob.MainActivityTest.settled;
import static hk.org.ha.pharmacymob.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import hk.org.ha.pharmacymob.CustomCaptureActivity;
import hk.org.ha.pharmacymob.MainActivity_;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.ServerConfig;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final Locale startLocale = Locale.getDefault();
	private MainActivity_ main;

	@Before
	public void openSettings() {
		StandIn.server();
		main = startApp();
		openSettings(main);
	}

	@After
	public void restoreLocale() {
		prefs.edit().remove("language").commit();
		Locale.setDefault(startLocale);
	}

	private static ListView openSettings(MainActivity_ activity) {
		ListView drawerList = activity.findViewById(R.id.drawerList);
		// Taps drawer position 5 with no row view, then waits until the content is a
		// SettingFragment whose view exists before reading its list.
		drawerList.performItemClick(null, 5, 5);
		StandIn.idleUntil(() -> content(activity) instanceof SettingFragment
				&& content(activity).getView() != null);
		return (ListView) content(activity).getView().findViewById(android.R.id.list);
	}

	private Preference row(int position) {
		ListView list = (ListView) content(main).getView().findViewById(android.R.id.list);
		return (Preference) list.getAdapter().getItem(position);
	}

	/** Taps a settings row and returns the activity it starts, created as Android would. */
	private Intent tap(int position) {
		ListView list = (ListView) content(main).getView().findViewById(android.R.id.list);
		// A real row view from the adapter is passed with the click, as a touch would supply one.
		// The intent comes from main because the fragment starts screens through its activity.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		StandIn.idleUntil(() -> true);
		return shadowOf(main).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The screen class is taken from the intent's component. The cast is unchecked, so the
		// caller's expected type must match that class.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void listsTheSettingsAndOpensEachScreenWithItsTitle() throws Exception {
		int[] titles = {R.string.language, R.string.setting_text_to_speech, R.string.setting_tutorial_pages,
				R.string.setting_about, R.string.setting_faq, R.string.setting_copyright,
				R.string.setting_disclaimer, R.string.setting_terms_of_use, R.string.setting_version};
		ListView list = openSettings(main);
		// The settings list has nine rows, in this order.
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(app.getString(titles[i]), ((Preference) list.getAdapter().getItem(i)).getTitle());
		}
		// Rows 0 and 1, language and text to speech, are covered by their own tests. Every later
		// row opens a screen titled like the row, and that screen starts nothing further.
		for (int i = 2; i < titles.length; i++) {
			Activity screen = open(tap(i));
			assertEquals(app.getString(titles[i]), screen.getTitle().toString());
			assertNull(shadowOf(screen).getNextStartedActivity());
			// The last row is the version screen, which also shows the build's version and
			// ServerConfig.host.
			if (i == titles.length - 1) {
				assertEquals("Version 1.0.0", ((TextView) screen.findViewById(R.id.versionNumber)).getText().toString());
				assertEquals(ServerConfig.host, ((TextView) screen.findViewById(R.id.hostName)).getText().toString());
			}
		}
	}

	@Test
	public void choosingChineseSavesItAndRestartsTheMainScreenInChinese() throws Exception {
		ListPreference language = (ListPreference) row(0);
		assertEquals("English", language.getSummary());
		tap(0);
		// Item 1 of the language dialog is Chinese. It is saved as "zh", and main finishes so it
		// can be restarted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		StandIn.idleUntil(() -> true);
		assertEquals("zh", prefs.getString("language", null));
		assertTrue(main.isFinishing());

		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), restart.getComponent().getClassName());
		MainActivity_ chinese = open(restart);
		StandIn.idleUntil(() -> content(chinese) != null && settled());
		// The restarted screen has its resources in Chinese, so the action-bar title becomes "主頁"
		// and a workstore's display name becomes its Chinese name.
		assertEquals("zh", LocaleHelper.getLocale(chinese.getResources().getConfiguration()).getLanguage());
		assertEquals("主頁", chinese.getActionBar().getTitle().toString());
		Workstore first = WorkstoreHistoryManager.getInstance(app).getWorkstores().get(0);
		assertEquals(first.getNameTc(), first.getDisplayName(chinese));
		// The shared client now returns drug documents in Chinese too, and the language row's
		// summary reads "Chinese".
		assertEquals("撲熱息痛", SharedApiClient.getInstance(app).getDrugDoc("PARA01").getDrugName());
		assertEquals("Chinese", ((Preference) openSettings(chinese).getAdapter().getItem(0)).getSummary());
	}

	@Test
	public void textToSpeechScreenStoresItsChoicesAndTheSwitchFollowsBack() {
		Intent ttsIntent = tap(1);
		assertEquals(TextToSpeechActivity_.class.getName(), ttsIntent.getComponent().getClassName());
		ActivityController<TextToSpeechActivity_> controller = Robolectric.buildActivity(TextToSpeechActivity_.class, ttsIntent).setup();
		TextToSpeechActivity_ tts = controller.get();
		assertEquals(app.getString(R.string.setting_text_to_speech), tts.getTitle().toString());

		// The engine's part: it starts, is asked for its voices and answers with them.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Intent check = shadowOf(tts).getNextStartedActivity();
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.getAction());
		Intent voices = new Intent().putStringArrayListExtra("availableVoices", new ArrayList<>(
				Arrays.asList("eng-USA", "fra-FRA", "yue-HK", "deu-DEU", "zho-TWN")));
		shadowOf(tts).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, voices);

		Switch toggle = tts.findViewById(R.id.ttsSwitch);
		int[] rows = {R.id.ttsVolumeLayout, R.id.ttsSpeedLayout, R.id.ttsLanguageLayout};
		// With the switch off, the volume, speed and language rows cannot be clicked and their
		// text is grey. Turning it on stores textToSpeech=true and enables them.
		assertFalse(toggle.isChecked());
		for (int row : rows) {
			assertFalse(tts.findViewById(row).isClickable());
		}
		assertEquals(Color.GRAY, ((TextView) tts.findViewById(R.id.ttsVolumeOptionTextView)).getCurrentTextColor());
		toggle.performClick();
		assertTrue(prefs.getBoolean("textToSpeech", false));
		assertTrue(tts.findViewById(R.id.ttsSpeedLayout).isClickable());
		assertTrue(Color.GRAY != ((TextView) tts.findViewById(R.id.ttsVolumeOptionTextView)).getCurrentTextColor());

		String[] keys = {"textToSpeechVolume", "textToSpeechSpeed", "textToSpeechVoiceLanguage"};
		String[] stored = {"L", "S", "yue-HK"};
		int[] values = {R.id.ttsVolumeValueTextView, R.id.ttsSpeedValueTextView, R.id.ttsLanguageValueTextView};
		// Volume and speed take item 2, stored as "L" and "S". Language takes item 1 of only three
		// offered from the five voices, stored as "yue-HK". Each row then shows the label that was
		// picked.
		for (int i = 0; i < rows.length; i++) {
			assertTrue(tts.findViewById(rows[i]).performClick());
			ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			if (i == 2) {
				assertEquals(3, choice.getItems().length);
			}
			CharSequence label = choice.getItems()[i == 2 ? 1 : 2];
			choice.clickOnItem(i == 2 ? 1 : 2);
			assertEquals(stored[i], prefs.getString(keys[i], null));
			assertEquals(label.toString(), ((TextView) tts.findViewById(values[i])).getText().toString());
		}

		// An answer that names no voices offers none and keeps the screen open.
		shadowOf(tts).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		assertEquals(app.getString(R.string.text_to_speech_default_lanuage),
				((TextView) tts.findViewById(R.id.ttsLanguageValueTextView)).getText().toString());
		assertFalse(tts.isFinishing());

		// The engine is captured before going back, so its shutdown can be checked after destroy.
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		tts.onBackPressed();
		assertTrue(tts.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tts).getResultCode());
		// Returning RESULT_OK to main refreshes the settings, and switch row 1 then shows the
		// stored textToSpeech value as checked.
		shadowOf(main).receiveResult(ttsIntent, Activity.RESULT_OK, new Intent());
		assertTrue(((CustomSwitchPreference) row(1)).isChecked());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(engine).isShutdown());
	}

	@Test
	public void tutorialSwitchesStoreTheirStateAndASwitchedOffTutorialNoLongerShows() throws Exception {
		// While the tutorials are still on, opening the scanner shows its tutorial and requests no
		// capture.
		main.selectItem(1);
		StandIn.idleUntil(() -> true);
		assertNull(shadowOf(main).getNextStartedActivity());
		openSettings(main);

		TutorialPagesActivity_ pages = open(tap(2));
		ListView list = pages.findViewById(R.id.tutorialListView);
		String[] keys = {"tutorialMyTicketCamera", "tutorialMyMedCamera", "tutorialInstOnLabel"};
		assertEquals(keys.length, list.getAdapter().getCount());
		for (int i = 0; i < keys.length; i++) {
			// Each row is a SettingSwitchRow whose switch starts checked. Clicking the switch
			// stores false under that row's key.
			Switch row = (Switch) ((SettingSwitchRow) list.getAdapter().getView(i, null, list))
					.findViewById(R.id.tutorialSwitch);
			assertTrue(row.isChecked());
			row.performClick();
			assertFalse(prefs.getBoolean(keys[i], true));
		}

		main.selectItem(1);
		StandIn.idleUntil(() -> true);
		// With tutorialMyMedCamera now off, the scanner requests capture straight away, and only
		// once.
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomCaptureActivity.class.getName(), camera.getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
