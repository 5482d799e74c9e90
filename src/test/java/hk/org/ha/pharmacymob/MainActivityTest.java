/*
 * Robolectric tests that launch MainActivity_ as the launcher would and drive it by running the
 * main looper through StandIn.idleUntil. Before each test, StandIn.server() starts the
 * PharmacyServer. The static helpers find showing AlertDialogs by message or title, press their
 * buttons, tell when no ProgressDialog is showing, and read the fragment in R.id.content_frame;
 * PushRegistrationTest reuses startApp and dialog. The tests cover the terms dialog, version
 * checks, a connection error with retry, drawer navigation and titles, the welcome tiles and the
 * exit prompt.
 */
package hk.org.ha.pharmacymob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import hk.org.ha.pharmacymob.biz.pushrequest.ThreadSafePushRequestFragment;
import hk.org.ha.pharmacymob.biz.scanner.ScannerFragment;
import hk.org.ha.pharmacymob.biz.workstore.WorkstoreFragment;
import hk.org.ha.pharmacymob.infolink.InfoLinkBoundFragment;
import hk.org.ha.pharmacymob.medtip.MedTipBoundFragment;
import hk.org.ha.pharmacymob.stub.PharmacyServer;
import hk.org.ha.pharmacymob.welcome.WelcomeFragment;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		StandIn.server();
	}

	/** The showing AlertDialog whose message or title is text, or null. */
	public static AlertDialog dialog(String text) {
		// Scans every dialog shown so far, not only the latest, and skips any no longer showing,
		// so a dismissed dialog with the same text never matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				CharSequence message = shadowOf((AlertDialog) d).getMessage();
				CharSequence title = shadowOf((AlertDialog) d).getTitle();
				// && binds tighter than ||, so a match on either the message or the title is
				// enough.
				if (message != null && text.equals(message.toString())
						|| title != null && text.equals(title.toString())) {
					return (AlertDialog) d;
				}
			}
		}
		return null;
	}

	public static AlertDialog awaitDialog(String text) {
		// idleUntil returns nothing, so the dialog is looked up again once the wait ends; if none
		// appears within ten seconds, an AssertionError is thrown.
		StandIn.idleUntil(() -> dialog(text) != null);
		return dialog(text);
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// A condition that is already true makes idleUntil run the main looper exactly once, so
		// work posted by the click runs before the caller asserts.
		StandIn.idleUntil(() -> true);
	}

	/** True when no loading dialog shows, i.e. the screens' background loads have posted back. */
	public static boolean settled() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	public static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Starts the app as the launcher does, with the terms already accepted and the workstores loaded. */
	public static MainActivity_ startApp() {
		Application app = RuntimeEnvironment.getApplication();
		// With "permitted" already true the terms dialog is skipped, as
		// termsDisagreeFinishesAndLaterStartSkipsThem checks.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permitted", true).commit();
		MainActivity_ activity = launch();
		// Waits until the welcome screen shows, the workstore history is non-empty and no loading
		// dialog remains.
		StandIn.idleUntil(() -> content(activity) instanceof WelcomeFragment
				&& !WorkstoreHistoryManager.getInstance(app).isEmpty() && settled());
		return activity;
	}

	private static MainActivity_ launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
	}

	@Test
	public void firstStartShowsTermsThenWelcomeAndLoadsWorkstores() {
		// Empties the history first, so the non-empty check later can only pass if this start
		// filled it.
		WorkstoreHistoryManager.getInstance(app).loadWorkstores(Collections.emptyList());
		MainActivity_ activity = launch();

		AlertDialog terms = awaitDialog(app.getString(R.string.terms_of_use_1) + "\n\n"
				+ app.getString(R.string.terms_of_use_2) + "\n\n" + app.getString(R.string.terms_of_use_3)
				+ "\n\n" + app.getString(R.string.terms_of_use_4) + "\n\n"
				+ app.getString(R.string.terms_of_use_5));
		assertEquals(app.getString(R.string.dialog_confirm_terms_of_use_title),
				shadowOf(terms).getTitle().toString());
		// No section shows while the terms are unanswered, and the version dialog does not show
		// alongside them.
		assertNull(content(activity));
		assertNull(dialog(app.getString(R.string.version_update_recommend)));

		press(terms, AlertDialog.BUTTON_POSITIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("permitted", false));
		assertTrue(content(activity) instanceof WelcomeFragment);
		StandIn.idleUntil(() -> !WorkstoreHistoryManager.getInstance(app).isEmpty());
		// 9 is the number of workstores the test expects from the server's data.
		assertEquals(9, WorkstoreHistoryManager.getInstance(app).getWorkstores().size());
		assertFalse(WorkstoreHistoryManager.getInstance(app).isStale());
	}

	@Test
	public void termsDisagreeFinishesAndLaterStartSkipsThem() {
		// Without "permitted", the terms dialog shows; its negative button finishes the activity
		// and saves nothing.
		MainActivity_ first = launch();
		press(awaitDialog(app.getString(R.string.dialog_confirm_terms_of_use_title)),
				AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("permitted", false));

		// startApp sets "permitted" itself, so this checks that no terms dialog shows once it is
		// set.
		MainActivity_ later = startApp();
		assertNull(dialog(app.getString(R.string.dialog_confirm_terms_of_use_title)));
		assertFalse(later.isFinishing());
	}

	@Test
	public void versionBelowLatestRecommendsAndBelowCompatibleExits() {
		// The arguments are (latest, compatible). The test relies on the app's version being below
		// 1.1 but not below 1.0, so the positive button continues to the welcome screen. With
		// (2.0, 1.1) the version is below compatible, so the same button finishes the activity
		// with no section shown.
		MainActivity_ recommended = startWithVersions("1.1", "1.0");
		press(awaitDialog(app.getString(R.string.version_update_recommend)), AlertDialog.BUTTON_POSITIVE);
		StandIn.idleUntil(() -> content(recommended) instanceof WelcomeFragment);
		assertFalse(recommended.isFinishing());

		MainActivity_ forced = startWithVersions("2.0", "1.1");
		AlertDialog alert = awaitDialog(app.getString(R.string.version_update_recommend));
		// Both cases share the message text; the forced case is told apart by its
		// version_alert_title title.
		assertEquals(app.getString(R.string.version_alert_title), shadowOf(alert).getTitle().toString());
		press(alert, AlertDialog.BUTTON_POSITIVE);
		assertTrue(forced.isFinishing());
		assertNull(content(forced));
	}

	/** Starts the app against a stand-in whose appVersion data has these versions. */
	private MainActivity_ startWithVersions(String latest, String compatible) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permitted", true).commit();
		// A second server with edited data is started, so the shared one keeps its default data
		// for other tests.
		com.fasterxml.jackson.databind.node.ObjectNode data = PharmacyServer.defaultData();
		data.putObject("appVersion").put("latestVersion", latest).put("compatibleVersion", compatible);
		PharmacyServer other = PharmacyServer.start(0, data);
		pointAt(other.host());
		try {
			MainActivity_ activity = launch();
			StandIn.idleUntil(() -> dialog(app.getString(R.string.version_update_recommend)) != null
					|| content(activity) != null);
			return activity;
		} finally {
			pointAt(StandIn.server().host());
			other.stop();
		}
	}

	private void pointAt(String host) {
		// Both values are set because SharedApiClient holds its own base URL, which is separate
		// from ServerConfig.host.
		ServerConfig.host = host;
		SharedApiClient.getInstance(app).setBaseUrl("https://" + host + PharmacyServer.API);
	}

	@Test
	public void unreachableServerShowsConnectErrorWhoseButtonRetries() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permitted", true).commit();
		// Nothing is expected to listen on port 1, so the start fails with the connect error.
		pointAt("localhost:1");
		MainActivity_ activity;
		AlertDialog error;
		try {
			activity = launch();
			error = awaitDialog(app.getString(R.string.connect_error));
		} finally {
			// Restored before the button is pressed, so the retry reaches the shared server and
			// the welcome screen follows.
			pointAt(StandIn.server().host());
		}
		assertNull(content(activity));
		press(error, AlertDialog.BUTTON_POSITIVE);
		StandIn.idleUntil(() -> content(activity) instanceof WelcomeFragment);
	}

	@Test
	public void drawerOpensSectionsWithTitlesAndShowsAppNameWhileOpen() {
		MainActivity_ activity = startApp();
		String[] titles = app.getResources().getStringArray(R.array.nav_titles);
		ListView drawerList = activity.findViewById(R.id.drawerList);
		DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayout);
		View last = drawerList.getAdapter().getView(titles.length - 1, null, drawerList);
		// The row for the last nav title is built hidden.
		assertEquals(View.GONE, last.getVisibility());

		// false skips the slide animation, so the drawer opens at once.
		drawerLayout.openDrawer(Gravity.START, false);
		StandIn.idleUntil(() -> true);
		// While the drawer is open, the action bar shows app_full_name; once it closes, the bar
		// shows the selected section's title again.
		assertEquals(app.getString(R.string.app_full_name), activity.getActionBar().getTitle().toString());

		// Position 2 opens WorkstoreFragment titled pharmacy_search; position 4 opens
		// InfoLinkBoundFragment titled with its own nav title.
		drawerList.performItemClick(drawerList.getChildAt(2), 2, 2);
		StandIn.idleUntil(() -> content(activity) instanceof WorkstoreFragment && settled());
		assertEquals(app.getString(R.string.pharmacy_search), activity.getActionBar().getTitle().toString());

		// The drawer's slide runs on frames Robolectric does not draw: settle it without animation.
		drawerLayout.closeDrawer(Gravity.START, false);
		drawerLayout.openDrawer(Gravity.START, false);
		StandIn.idleUntil(() -> true);
		assertEquals(app.getString(R.string.app_full_name), activity.getActionBar().getTitle().toString());
		drawerLayout.closeDrawer(Gravity.START, false);
		StandIn.idleUntil(() -> true);
		assertEquals(app.getString(R.string.pharmacy_search), activity.getActionBar().getTitle().toString());

		drawerList.performItemClick(drawerList.getChildAt(4), 4, 4);
		StandIn.idleUntil(() -> content(activity) instanceof InfoLinkBoundFragment);
		assertEquals(titles[4], activity.getActionBar().getTitle().toString());
	}

	@Test
	public void welcomeTilesAndLabelsOpenTheirSections() {
		MainActivity_ activity = startApp();
		// Each row holds an image id, a label id and an index into sections.
		int[][] tiles = {
				{R.id.pushRequestImageView, R.id.pushRequestTextView, 0},
				{R.id.scannerImageView, R.id.scannerTextView, 1},
				{R.id.searchPharmacyImageView, R.id.searchPharmacyTextView, 2},
				{R.id.medTipImageView, R.id.medTipTextView, 3}};
		Class<?>[] sections = {ThreadSafePushRequestFragment.class, ScannerFragment.class,
				WorkstoreFragment.class, MedTipBoundFragment.class};
		for (int[] tile : tiles) {
			// v = 0 clicks the tile's image and v = 1 its label, so each tile's two views are both
			// checked.
			for (int v = 0; v < 2; v++) {
				// Goes back to the welcome screen before each click; the wait below requires item
				// 6 to be WelcomeFragment.
				activity.selectItem(6);
				StandIn.idleUntil(() -> content(activity) instanceof WelcomeFragment
						&& content(activity).getView() != null);
				// performClick returns true only when a click listener is set, so this also checks
				// that the view is wired.
				assertTrue(content(activity).getView().findViewById(tile[v]).performClick());
				Class<?> section = sections[tile[2]];
				StandIn.idleUntil(() -> section.isInstance(content(activity)) && settled());
			}
		}
	}

	@Test
	public void backAsksBeforeExiting() {
		MainActivity_ activity = startApp();
		// Back on the main screen asks first: the negative button keeps the activity, the positive
		// button finishes it.
		activity.onBackPressed();
		AlertDialog ask = awaitDialog(app.getString(R.string.dialog_confirm_exit_message));
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		press(awaitDialog(app.getString(R.string.dialog_confirm_exit_message)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
