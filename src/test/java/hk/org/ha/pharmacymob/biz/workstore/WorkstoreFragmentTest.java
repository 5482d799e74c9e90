/*
 * Drives pharmacy search as a user would, both in the main screen's drawer and inside
 * WorkstoreActivity_ in add-ticket mode. startApp launches MainActivity_ with the terms flag set,
 * waits for the content fragment, the workstore load and the progress dialog to finish, then
 * clears the history so that search opens on the All tab. The list lives in a WorkstoreFragment
 * and is filtered off the main thread, so every check goes through expect(), which idles until
 * shown() renders the adapter as "AREA[ids]" text. row() and tap() turn flat list positions into
 * views and clicks, and positive() presses a dialog's button and drains the looper.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import hk.org.ha.pharmacymob.MainActivity_;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.biz.pushrequest.AddPushRequestActivity_;
import hk.org.ha.pharmacymob.biz.pushrequest.WorkstoreActivity_;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.vo.WorkstorePK;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Pharmacy search: drawer position 2, and inside WorkstoreActivity_ in add-ticket mode. */
@RunWith(RobolectricTestRunner.class)
public class WorkstoreFragmentTest {

	/**
	 * The whole list under the All tab: three area groups with three workstores each, in adapter
	 * order; tests compare the list's rendered text with this string.
	 */
	private static final String ALL = "HK[HVH_MAIN, HVH_SOPD, ECH_OPD1] KLN[KBH_MAIN, KBH_SOPD, LRH_MAIN] "
			+ "NT[STV_MAIN, TMB_OPD1, TPR_MAIN]";

	/** Starts the app as the launcher does (terms accepted) and empties the pharmacy history. */
	private static MainActivity_ startApp() {
		StandIn.server();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("permitted", true).commit();
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		WorkstoreHistory history = WorkstoreHistoryManager.getInstance(activity);
		// Until the start's screen is up and its background load of the workstores is done.
		StandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null
				&& !history.isEmpty() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
						&& ShadowDialog.getLatestDialog().isShowing()));
		// Removing every history entry leaves the workstores loaded but the History tab empty,
		// which is why search opens on All in most tests.
		for (Workstore workstore : history.getWorkstores()) {
			history.removeHistory(workstore.getId());
		}
		return activity;
	}

	/** Taps drawer row 2 and waits for the list. */
	private static ExpandableListView openSearch(MainActivity_ activity) {
		ListView drawer = activity.findViewById(R.id.drawerList);
		// The shadow's performItemClick runs the drawer's item click listener for row 2, the
		// search entry.
		shadowOf(drawer).performItemClick(2);
		return waitForList(activity, R.id.content_frame);
	}

	private static ExpandableListView waitForList(FragmentActivity activity, int frame) {
		StandIn.idleUntil(() -> {
			// Polls until the frame holds a WorkstoreFragment that has a view and at least one
			// group; the frame id is content_frame in MainActivity_ and workstoreLayout in
			// WorkstoreActivity_.
			Fragment f = activity.getSupportFragmentManager().findFragmentById(frame);
			return f instanceof WorkstoreFragment && f.getView() != null
					&& ((WorkstoreFragment) f).getListView().getExpandableListAdapter().getGroupCount() > 0;
		});
		return ((WorkstoreFragment) activity.getSupportFragmentManager().findFragmentById(frame)).getListView();
	}

	/** The list as "AREA[HOSP_WS, ...] ...". */
	private static String shown(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		// Each group adds its title followed by its child ids through List.toString, with a space
		// between groups, e.g. "KLN[KBH_MAIN, KBH_SOPD]"; an adapter with no groups renders as "".
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			List<String> ids = new ArrayList<>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				ids.add(((Workstore) adapter.getChild(g, c)).getId().asString());
			}
			out.append(g > 0 ? " " : "").append(adapter.getGroup(g)).append(ids);
		}
		return out.toString();
	}

	/** Runs the main looper until the list shows the expected groups (the filter works off-thread). */
	private static void expect(String expected, ExpandableListView list) {
		try {
			StandIn.idleUntil(() -> expected.equals(shown(list)));
		} catch (AssertionError e) {
			assertEquals(expected, shown(list));
		}
	}

	private static View row(ExpandableListView list, int flatPosition) {
		// Idling lets pending layout finish first; getChildAt takes an index among the rows on
		// screen, so the first visible position is subtracted from the flat position.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
	}

	private static void tap(ExpandableListView list, int flatPosition) {
		// Flat positions count group headers and children together: in ALL, 0 is the HK header, 1
		// to 3 are HVH_MAIN, HVH_SOPD and ECH_OPD1, 4 is the KLN header and 5 is KBH_MAIN.
		list.performItemClick(row(list, flatPosition), flatPosition, list.getItemIdAtPosition(flatPosition));
	}

	private static void clickTab(FragmentActivity activity, int tab) {
		activity.findViewById(tab).performClick();
	}

	private static void positive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensOnAllAndTabsFilterByArea() {
		MainActivity_ activity = startApp();
		ExpandableListView list = openSearch(activity);
		assertEquals(R.id.tabAll, ((RadioGroup) activity.findViewById(R.id.tabGroup)).getCheckedRadioButtonId());
		expect(ALL, list);
		View title = list.getExpandableListAdapter().getGroupView(1, true, null, list);
		assertEquals(activity.getString(R.string.kln_title),
				((TextView) title.findViewById(R.id.workstoreGroupText)).getText().toString());

		clickTab(activity, R.id.tabKln);
		expect("KLN[KBH_MAIN, KBH_SOPD, LRH_MAIN]", list);
		clickTab(activity, R.id.tabNt);
		expect("NT[STV_MAIN, TMB_OPD1, TPR_MAIN]", list);
		clickTab(activity, R.id.tabHk);
		expect("HK[HVH_MAIN, HVH_SOPD, ECH_OPD1]", list);
		clickTab(activity, R.id.tabHistoy);
		// The History tab shows no groups at all, since startApp removed every history entry.
		expect("", list);
		clickTab(activity, R.id.tabAll);
		expect(ALL, list);
	}

	@Test
	public void searchFiltersByNameChineseNameOrCodeOnEachKeystroke() {
		MainActivity_ activity = startApp();
		ExpandableListView list = openSearch(activity);
		// The SearchView is taken from the options menu the activity built, as the action bar
		// would show it.
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search)
				.getActionView();

		// setQuery with submit false acts as typing without pressing search, and the list
		// refilters on each change; the upper-case "KOWLOON BAY" matching the KBH rows shows that
		// case is ignored, and "海景" matches by Chinese name.
		search.setQuery("KOWLOON BAY", false);
		expect("KLN[KBH_MAIN, KBH_SOPD]", list);
		search.setQuery("海景", false);
		expect("HK[HVH_MAIN, HVH_SOPD]", list);
		search.setQuery("t", false);
		// The second keystroke narrows "t" down to TPR_MAIN; adding "x" then matches nothing and
		// leaves no groups.
		search.setQuery("tp", false);
		expect("NT[TPR_MAIN]", list);
		search.setQuery("tpx", false);
		expect("", list);

		// The query stays in force when the tab changes.
		search.setQuery("specialist", false);
		expect("HK[HVH_SOPD] KLN[KBH_SOPD]", list);
		// The KLN tab keeps "specialist" applied, so of the two matches only KBH_SOPD stays.
		clickTab(activity, R.id.tabKln);
		expect("KLN[KBH_SOPD]", list);
	}

	@Test
	public void tapOpensBoardInAddModeAndDetailButtonOpensDetail() {
		MainActivity_ activity = startApp();
		ExpandableListView list = openSearch(activity);
		expect(ALL, list);

		// Position 2 is HVH_SOPD; from the main screen a tap starts AddPushRequestActivity_ with
		// that workstore and addPushRequest set to true.
		tap(list, 2);
		Intent board = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddPushRequestActivity_.class.getName(), board.getComponent().getClassName());
		assertEquals("HVH_SOPD", ((Workstore) board.getSerializableExtra("workstore")).getId().asString());
		assertTrue(board.getBooleanExtra("addPushRequest", false));

		// Position 1 is HVH_MAIN; the row's detail button starts WorkstoreDetailActivity_ instead
		// of the board.
		row(list, 1).findViewById(R.id.workstoreDetail).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkstoreDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("HVH_MAIN", ((Workstore) detail.getSerializableExtra("workstore")).getId().asString());
	}

	@Test
	public void inAddTicketModeARecreatedScreenKeepsOneList() {
		MainActivity_ main = startApp();
		// The ticketPrefix and ticketNum extras put WorkstoreActivity_ into add-ticket mode.
		Intent intent = new Intent(main, WorkstoreActivity_.class).putExtra("ticketPrefix", "Q")
				.putExtra("ticketNum", Integer.valueOf(7));
		ActivityController<WorkstoreActivity_> controller = Robolectric.buildActivity(WorkstoreActivity_.class, intent).setup();
		waitForList(controller.get(), R.id.workstoreLayout);
		// recreate destroys and rebuilds the activity as a configuration change would; a fragment
		// count of one checks that the restored fragment is not joined by a second copy.
		controller.recreate();
		expect(ALL, waitForList(controller.get(), R.id.workstoreLayout));
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void inAddTicketModeConfirmsSubmitsAndReturnsToMyTickets() {
		MainActivity_ main = startApp();
		// As My tickets starts it after a ticket number was typed.
		Intent intent = new Intent(main, WorkstoreActivity_.class).putExtra("ticketPrefix", "Q")
				.putExtra("ticketNum", Integer.valueOf(7));
		WorkstoreActivity_ activity = Robolectric.buildActivity(WorkstoreActivity_.class, intent).setup().get();
		// Prefix "Q" and number 7 are shown as "Q0007", the number padded to four digits.
		assertEquals("Q0007", ((EditText) activity.findViewById(R.id.ticketNumViewOnlyEditText)).getText().toString());
		ExpandableListView list = waitForList(activity, R.id.workstoreLayout);
		expect(ALL, list);

		// In ALL, flat position 5 is KBH_MAIN: 0 is the HK header, 1 to 3 the HK rows, 4 the KLN
		// header.
		tap(list, 5); // KLN group, first row
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add ticket Q0007 at Kowloon Bay Hospital Pharmacy?", shadowOf(confirm).getMessage().toString());
		positive(confirm);
		// After confirming, waits until a new dialog has replaced the confirmation and the latest
		// one is no longer a progress dialog, so the request has returned.
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_progress), shadowOf(result).getMessage().toString());
		positive(result);

		// Pressing the result dialog's button starts MainActivity_ with pushRequest true and
		// FLAG_ACTIVITY_CLEAR_TOP.
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("pushRequest", false));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The chosen pharmacy is now in the history.
		ExpandableListView again = openSearch(main);
		expect("HISTORY[KBH_MAIN]", again);
	}

	@Test
	public void historyTabLongPressAndDeleteRemovesFromHistoryOnly() {
		MainActivity_ activity = startApp();
		WorkstoreHistory history = WorkstoreHistoryManager.getInstance(activity);
		// Added in the order KBH, STV, HVH, the entries are expected as HVH, STV, KBH, the latest
		// first; with history present, search opens on the History tab.
		history.addHistory(new WorkstorePK("KBH", "MAIN"));
		history.addHistory(new WorkstorePK("STV", "MAIN"));
		history.addHistory(new WorkstorePK("HVH", "MAIN"));
		ExpandableListView list = openSearch(activity);
		assertEquals(R.id.tabHistoy, ((RadioGroup) activity.findViewById(R.id.tabGroup)).getCheckedRadioButtonId());
		expect("HISTORY[HVH_MAIN, STV_MAIN, KBH_MAIN]", list);

		// Long press on STV, then a tap adds KBH to the selection.
		View stv = row(list, 2);
		// The touch lands 5 pixels inside the STV row; holding ACTION_DOWN for one second of
		// looper time counts as a long press, and ACTION_CANCEL ends the gesture without a click.
		float x = stv.getLeft() + 5, y = stv.getTop() + 5;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
		tap(list, 3);
		// While rows are selected, the tap on position 3 (KBH_MAIN) checks that row instead of
		// opening anything, so two rows are checked and the list is unchanged.
		assertEquals(2, list.getCheckedItemCount());
		expect("HISTORY[HVH_MAIN, STV_MAIN, KBH_MAIN]", list);

		// The delete action is looked up from the window's decor view rather than from the
		// activity's content views.
		activity.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.confirm_delete_history), shadowOf(ask).getMessage().toString());
		positive(ask);
		expect("HISTORY[HVH_MAIN]", list);
		// The All tab still lists STV_MAIN and KBH_MAIN, so deleting removed them from the history
		// only.
		clickTab(activity, R.id.tabAll);
		expect(ALL, list);

		// The stored history is what a fresh load shows.
		expect("HISTORY[HVH_MAIN]", openSearch(activity));
	}
}
