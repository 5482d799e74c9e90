/*
 * Robolectric tests that open AddPushRequestActivity_ with the "workstore" and "addPushRequest"
 * extras, then read back the action bar, header, footer and window list to check what the board
 * shows, when it reloads and how a failed load is retried. Each test calls openBoard first: it
 * loads the workstore history through StandIn, resolves the pharmacy against that history, builds
 * the activity and waits for the progress dialog to close. The assertions that follow read the
 * screen through board() and text(), and after() advances the clock. The controller field lets
 * tests pause and resume the screen. The dialog and date helpers come from
 * PushRequestFragmentTest.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import static hk.org.ha.pharmacymob.biz.pushrequest.PushRequestFragmentTest.nextDialog;
import static hk.org.ha.pharmacymob.biz.pushrequest.PushRequestFragmentTest.press;
import static hk.org.ha.pharmacymob.biz.pushrequest.PushRequestFragmentTest.progressShowing;
import static hk.org.ha.pharmacymob.biz.pushrequest.PushRequestFragmentTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.biz.workstore.WorkstoreDetailActivity_;
import hk.org.ha.pharmacymob.stub.PharmacyServer;
import hk.org.ha.pharmacymob.vo.DispBoard;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The collection status board, opened as the app opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddPushRequestActivityTest {

	/**
	 * Held so tests can drive the lifecycle with pause and resume; each openBoard call replaces it
	 * and activity, so the second openBoard in the failed-load test moves all later reads to the
	 * new screen.
	 */
	private ActivityController<AddPushRequestActivity_> controller;
	private AddPushRequestActivity_ activity;

	/**
	 * Opens the board with the extras the app passes, for a pharmacy of the server's list (loaded
	 * into the history as the app's start does).
	 */
	private void openBoard(String hospCode, String workstoreCode, boolean addPushRequest) {
		StandIn.server();
		WorkstoreHistory history = StandIn.loadWorkstores();
		// The bare Workstore built from the two codes is kept only when no history entry has the
		// same id, as for XXX/NONE in the failed-load test.
		Workstore workstore = new Workstore(hospCode, workstoreCode);
		for (Workstore w : history.getWorkstores()) {
			if (w.getId().equals(workstore.getId())) {
				workstore = w;
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPushRequestActivity_.class)
				.putExtra("workstore", workstore).putExtra("addPushRequest", addPushRequest);
		// setup() takes the activity through create, start and resume, so its first load has begun
		// by the time this returns.
		controller = Robolectric.buildActivity(AddPushRequestActivity_.class, intent).setup();
		activity = controller.get();
		// Waits for the first load's progress dialog to close, so every assertion reads a loaded
		// board.
		StandIn.idleUntil(() -> !progressShowing());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Each section as "Header: [window] tickets ...", "[-]" for a hidden window number. */
	private List<String> board() {
		ExpandableListView list = activity.findViewById(R.id.dispWindowList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The header text gets ":" when the group is expanded and " (collapsed):" otherwise,
			// so a collapsed section fails the string comparison instead of passing silently.
			StringBuilder sb = new StringBuilder(((TextView) adapter.getGroupView(g, true, null, list)
					.findViewById(R.id.dispWindowHeader)).getText() + (list.isGroupExpanded(g) ? ":" : " (collapsed):"));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View window = adapter.getChildView(g, c, false, null, list);
				TextView num = window.findViewById(R.id.issueWindowNum);
				// A child whose window number is not VISIBLE prints "[-]", so "Section 3: [-] " is
				// one window with a hidden number and empty ticket text: " [" + "-" + "] " + "".
				sb.append(" [").append(num.getVisibility() == View.VISIBLE ? num.getText() : "-").append("] ")
						.append(((TextView) window.findViewById(R.id.ticketNums)).getText());
			}
			out.add(sb.toString());
		}
		return out;
	}

	/** Advances the clock, then lets any fetch that started finish. */
	private static void after(Duration time) {
		// Runs everything posted to the main looper up to the advanced time, which fires a reload
		// timer that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		try {
			// Gives a fetch that the timer started on another thread real time to begin, so the
			// following wait is not satisfied before its progress dialog appears.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// An interrupt is turned into a test failure instead of being swallowed.
			throw new AssertionError(e);
		}
		StandIn.idleUntil(() -> !progressShowing());
	}

	@Test
	public void showsTheBoardOfThePharmacy() {
		openBoard("HVH", "MAIN", false);
		assertEquals("Collection status", activity.getActionBar().getTitle().toString());
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals("Harbour View Hospital Main Pharmacy", text(R.id.workstoreTitle));
		// Outside add mode the collection status header is GONE.
		assertEquals(View.GONE, activity.findViewById(R.id.collectionStatusHeader).getVisibility());
		assertEquals(Arrays.asList(
				"Section 0: [1] A0012 , A0015 [2] A0021 , BC0101",
				"Section 1: [3] 33",
				"Section 2: [-] A0040",
				"Section 3: [-] "), board());
		// today() formats with Locale.US, which matches the English footer.
		assertTrue(text(R.id.collectionsStatusFooter).startsWith("Updated at " + today("dd-MMM-yyyy") + " "));

		// The same board set again keeps its windows.
		DispBoard same = SharedApiClient.getInstance(activity).getDispBoard("HVH", "MAIN");
		// Setting the same DispBoard object twice must still leave all four sections, so the
		// adapter cannot lose windows when it is handed the board it already holds.
		activity.adapter.setBoard(same);
		activity.adapter.setBoard(same);
		assertEquals(4, activity.adapter.getGroupCount());
	}

	@Test
	public void reloadsAfterTheBoardsIntervalUntilPausedAndAtOnceFromTheMenu() {
		openBoard("STV", "MAIN", false); // reloadInterval 20000
		PharmacyServer server = StandIn.server();
		// Adds ticket 1 with prefix "S" to section 0, window 4, and the board later shows it as
		// S0001.
		server.putTicket("STV", "MAIN", 0, 4, "S", 1);
		// 19900 ms is just short of the 20000 ms interval, so the ticket must not show yet; the
		// next 200 ms crosses the interval and the reload picks it up.
		after(Duration.ofMillis(19900));
		assertTrue(board().get(0), !board().get(0).contains("S0001"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		StandIn.idleUntil(() -> board().get(0).contains("S0001"));
		assertTrue(board().get(0), board().get(0).startsWith("Section 0: [4] S0001 , S0003 , S0004"));

		server.putTicket("STV", "MAIN", 0, 4, "S", 2);
		// The refresh menu item loads at once, without advancing the clock.
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		StandIn.idleUntil(() -> board().get(0).contains("S0002"));

		// While paused, 60 s would cover three intervals, yet nothing reloads; resume brings the
		// new ticket in.
		controller.pause();
		server.putTicket("STV", "MAIN", 0, 4, "S", 5);
		after(Duration.ofSeconds(60));
		assertTrue(board().get(0), !board().get(0).contains("S0005"));
		controller.resume();
		StandIn.idleUntil(() -> board().get(0).contains("S0005"));
	}

	@Test
	public void withoutAReloadIntervalTheBoardReloadsAfter15s() {
		ObjectNode data = PharmacyServer.defaultData();
		((ObjectNode) data.path("dispBoards").path("HVH_MAIN")).put("reloadInterval", 0);
		// A second server, started with data whose HVH_MAIN board has reloadInterval 0, serves
		// this one test.
		PharmacyServer other = PharmacyServer.start(0, data);
		SharedApiClient api = SharedApiClient.getInstance(RuntimeEnvironment.getApplication());
		// getInstance hands back the same client on later calls, so the base URL is put back in
		// finally, even when an assertion fails, before the second server stops.
		api.setBaseUrl("https://" + other.host() + PharmacyServer.API);
		try {
			openBoard("HVH", "MAIN", false);
			other.putTicket("HVH", "MAIN", 1, 3, null, 34);
			// 14900 ms is just under 15 s, so section 1 still shows only ticket 33; the next 200
			// ms passes 15 s and ticket 34 appears.
			after(Duration.ofMillis(14900));
			assertEquals("Section 1: [3] 33", board().get(1));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			StandIn.idleUntil(() -> board().get(1).equals("Section 1: [3] 33 , 34"));
		} finally {
			api.setBaseUrl("https://" + StandIn.server().host() + PharmacyServer.API);
			other.stop();
		}
	}

	@Test
	public void inAddModeTheHeaderShowsTheNameFollowsTheLanguageAndNothingReloads() {
		// The language is committed before the screen opens, so the screen shows the Chinese
		// pharmacy name and date format from its first draw.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("language", "zh").commit();
		openBoard("KBH", "MAIN", true);
		assertEquals("九龍灣醫院藥房", text(R.id.workstoreTitle));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.collectionStatusHeader).getVisibility());
		assertTrue(text(R.id.collectionsStatusFooter), text(R.id.collectionsStatusFooter).startsWith("Updated at "
				+ new SimpleDateFormat("yyyy年M月d日", Locale.TRADITIONAL_CHINESE).format(new Date()) + " "));
		StandIn.server().putTicket("KBH", "MAIN", 0, 1, "K", 3);
		// In add mode even 60 s brings no reload, so K0003 stays off the board.
		after(Duration.ofSeconds(60));
		assertTrue(board().get(0), !board().get(0).contains("K0003"));
	}

	@Test
	public void infoButtonOpensThePharmacyDetail() {
		openBoard("HVH", "SOPD", false);
		// The info button starts WorkstoreDetailActivity_, passing the same pharmacy as its
		// "workstore" extra.
		activity.findViewById(R.id.pharmInfo).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkstoreDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("HVH_SOPD", ((Workstore) detail.getSerializableExtra("workstore")).getId().asString());
	}

	@Test
	public void failedLoadShowsTheRetryDialogWhoseRetryLoadsAtOnce() {
		// XXX/NONE is not in the loaded history, so the board cannot load and the connection error
		// dialog shows.
		openBoard("XXX", "NONE", false);
		AlertDialog failed = nextDialog(null);
		assertEquals("Cannot connect. Please try again later.", shadowOf(failed).getMessage().toString());

		// In add mode, a refresh while the server is out of reach, then a retry once it is back.
		openBoard("KBH", "MAIN", true);
		StandIn.server().putTicket("KBH", "MAIN", 0, 1, "K", 4);
		// Starting a server and stopping it at once leaves a host that nothing listens on.
		PharmacyServer gone = PharmacyServer.start(0);
		gone.stop();
		SharedApiClient api = SharedApiClient.getInstance(RuntimeEnvironment.getApplication());
		api.setBaseUrl("https://" + gone.host() + PharmacyServer.API);
		AlertDialog retry;
		try {
			shadowOf(activity).clickMenuItem(R.id.action_refresh);
			// Passing the first dialog makes nextDialog wait for the new error dialog instead of
			// returning the old one.
			retry = nextDialog(failed);
		} finally {
			api.setBaseUrl("https://" + StandIn.server().host() + PharmacyServer.API);
		}
		// The failed refresh leaves the board as it was, without K0004.
		assertTrue(board().get(0), !board().get(0).contains("K0004"));
		// The positive button retries at once, and the base URL was restored in finally, so the
		// new ticket loads.
		press(retry, DialogInterface.BUTTON_POSITIVE);
		StandIn.idleUntil(() -> board().get(0).contains("K0004"));
	}
}
