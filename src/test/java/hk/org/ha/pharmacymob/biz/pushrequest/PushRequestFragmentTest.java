/*
 * Robolectric tests for ThreadSafePushRequestFragment as hosted by MainActivity_ at drawer
 * position 0, covering the grouped request list, typed and scanned ticket entry, multi-select
 * deletion, opening a board and connection error dialogs. openMyTickets starts the app with the
 * "permitted" preference already set and waits for the first fragment and the workstore history.
 * It then sends each given ticket through SharedApiClient and selects position 0. showsMyTickets
 * waits until the fragment's footer has text, taken as the sign that the list loaded. rows() turns
 * the list into strings and checks each group's icon. The static dialog and date helpers are
 * shared with AddPushRequestActivityTest.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hk.org.ha.pharmacymob.CustomCaptureActivity;
import hk.org.ha.pharmacymob.MainActivity_;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.stub.PharmacyServer;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.vo.WorkstorePK;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** My tickets (drawer position 0) as MainActivity_ hosts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushRequestFragmentTest {

	/**
	 * server, activity and fragment are set by openMyTickets, and activity and fragment are set
	 * again by showsMyTickets, so later helpers read whichever screen was opened last.
	 */
	private PharmacyServer server;
	private MainActivity_ activity;
	private ThreadSafePushRequestFragment fragment;

	/**
	 * Starts the app as the launcher does (terms accepted on an earlier start), puts the given
	 * requests ("HOSP WS [PREFIX] NUM") on this device's list and opens drawer position 0.
	 */
	private void openMyTickets(String... requests) {
		server = StandIn.server();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("permitted", true).commit();
		activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// selectItem(0) runs only once the first fragment exists, the workstore history is filled
		// and no progress dialog shows, so the app's start-up loading is done.
		StandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null
				&& !WorkstoreHistoryManager.getInstance(activity).isEmpty() && !progressShowing());
		for (String r : requests) {
			// Four parts carry a prefix in p[2] and three carry none; the last part is always the
			// number, so "KBH MAIN 88" gives prefix null and number 88, and "HVH MAIN A 99" shows
			// as A0099.
			String[] p = r.split(" ");
			PushRequest request = new PushRequest();
			request.setWorkstore(new Workstore(p[0], p[1]));
			request.setTicketPrefix(p.length > 3 ? p[2] : null);
			request.setTicketNum(Integer.valueOf(p[p.length - 1]));
			// Sent straight through the client instead of the screen, so the requests exist before
			// the list first loads.
			SharedApiClient.getInstance(activity).sendPushRequest(request);
		}
		activity.selectItem(0);
		showsMyTickets(activity);
	}

	private void showsMyTickets(MainActivity_ main) {
		// Reassigned because the typed-ticket test hands in a new MainActivity_ built from the
		// picker's return intent.
		activity = main;
		StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				instanceof ThreadSafePushRequestFragment);
		fragment = (ThreadSafePushRequestFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A non-empty footer marks that the list has loaded at least once.
		StandIn.idleUntil(() -> fragment.getView() != null && !progressShowing()
				&& ((TextView) fragment.getView().findViewById(R.id.pushRequestFooter)).length() > 0);
	}

	static boolean progressShowing() {
		// Only the latest dialog is checked, so a progress dialog covered by a later dialog counts
		// as not showing.
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Waits for a message dialog other than previous and returns it. */
	static AlertDialog nextDialog(Dialog previous) {
		StandIn.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog is an AlertDialog, so it is excluded by name; the d != previous check
			// keeps a dialog that was already handled from being returned again, and null means
			// any message dialog will do.
			return d != previous && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String says(AlertDialog dialog) {
		// Title and message are joined with " / ", so an empty title gives a leading " / ", as in
		// the not-for-today case.
		return shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work that the click posted to the main looper, such as dismissing the
		// dialog and starting the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String today(String pattern) {
		// Locale.US keeps month names in English, so for "dd-MMM-yyyy" the result matches the
		// app's English header and footer.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	private View view(int id) {
		return fragment.getView().findViewById(id);
	}

	private ExpandableListView list() {
		return (ExpandableListView) view(R.id.pushRequestListView);
	}

	/**
	 * Maps each status label to the drawable its group icon must be created from; every label the
	 * list can show needs an entry, because a missing one unboxes null in rows().
	 */
	private static final Map<String, Integer> ICONS = new HashMap<>();

	static {
		ICONS.put("Enquiry", R.drawable.ic_context_enquiry);
		ICONS.put("Ready", R.drawable.ic_context_ready);
		ICONS.put("Pending", R.drawable.ic_context_pending);
		ICONS.put("Taken", R.drawable.ic_context_complete);
	}

	/** Each group as "Title: pharmacy ticket; ...", through the app's own views; checks the icons. */
	private List<String> rows() {
		return rows(list());
	}

	private static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			View group = adapter.getGroupView(g, true, null, list);
			ImageView icon = group.findViewById(R.id.ticketStatusImageView);
			// A group whose icon resource differs from the one mapped to its label prints " (wrong
			// icon):" instead of ":".
			StringBuilder sb = new StringBuilder(((TextView) group.findViewById(R.id.ticketStatus)).getText()
					+ (shadowOf(icon.getDrawable()).getCreatedFromResId() == ICONS.get(((TextView) group
					.findViewById(R.id.ticketStatus)).getText().toString()) ? ":" : " (wrong icon):"));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				sb.append(" ").append(((TextView) row.findViewById(R.id.ticketWorkstore)).getText())
						.append(" ").append(((TextView) row.findViewById(R.id.ticketNumber)).getText()).append(";");
			}
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	public void listShowsRequestsGroupedAndSortedAndRefreshMenuReloads() {
		openMyTickets("HVH MAIN A 99", "ECH OPD1 A 7", "KBH MAIN 88", "TPR MAIN T 61", "HVH MAIN A 12");

		// The requests end up in two groups, Ready first and Pending second, with each group's
		// rows in a fixed order and both groups expanded.
		assertEquals(Arrays.asList(
				"Ready: Harbour View Hospital Main Pharmacy A0012; Kowloon Bay Hospital Pharmacy 88;",
				"Pending: Eastern Cape Hospital Out-patient Pharmacy A0007; Harbour View Hospital Main Pharmacy A0099;"
						+ " Tai Po Ridge Hospital Pharmacy T0061;"),
				rows());
		assertTrue(list().isGroupExpanded(0) && list().isGroupExpanded(1));
		assertEquals("Tickets on " + today("dd-MMM-yyyy"), ((TextView) view(R.id.pushRequestHeader)).getText().toString());
		assertTrue(((TextView) view(R.id.pushRequestFooter)).getText().toString()
				.startsWith("Updated at " + today("dd-MMM-yyyy") + " "));

		// Putting T61 on a window at the server moves T0061 from Pending to Ready once the refresh
		// menu item reloads the list.
		server.putTicket("TPR", "MAIN", 0, 2, "T", 61);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		StandIn.idleUntil(() -> !progressShowing() && rows().get(0).contains("T0061"));
		assertEquals(Arrays.asList(
				"Ready: Harbour View Hospital Main Pharmacy A0012; Kowloon Bay Hospital Pharmacy 88;"
						+ " Tai Po Ridge Hospital Pharmacy T0061;",
				"Pending: Eastern Cape Hospital Out-patient Pharmacy A0007; Harbour View Hospital Main Pharmacy A0099;"),
				rows());
	}

	@Test
	public void typedTicketIsAddedThroughThePharmacyList() {
		openMyTickets();
		EditText box = (EditText) view(R.id.ticketNumEditText);
		// The box drops "ab-1" entirely, while "b1234567" is upper-cased and cut to six
		// characters, giving "B12345".
		box.setText("ab-1");
		assertEquals("", box.getText().toString());
		box.setText("b1234567");
		assertEquals("B12345", box.getText().toString());

		// "0000" passes the filter but is refused on DONE; the box is cleared after the invalid
		// dialog is dismissed.
		box.setText("0000");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AlertDialog invalid = nextDialog(null);
		assertEquals("Invalid ticket number.", shadowOf(invalid).getMessage().toString());
		press(invalid, DialogInterface.BUTTON_POSITIVE);
		assertEquals("", box.getText().toString());

		// A valid number starts WorkstoreActivity_ to pick the pharmacy and clears the box.
		box.setText("a0099");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkstoreActivity_.class.getName(), pick.getComponent().getClassName());
		assertEquals("", box.getText().toString());

		// Robolectric does not launch the started activity, so the picker is built here from the
		// captured intent; it shows the ticket upper-cased and zero-padded, A0099.
		WorkstoreActivity_ pharmacies = Robolectric.buildActivity(WorkstoreActivity_.class, pick).setup().get();
		assertEquals("A0099", ((TextView) pharmacies.findViewById(R.id.ticketNumViewOnlyEditText)).getText().toString());
		ExpandableListView list = pharmacies.findViewById(R.id.workstoreListView);
		StandIn.idleUntil(() -> !progressShowing() && list.getExpandableListAdapter().getGroupCount() > 0);
		// The "all" tab is chosen, then the test waits until HVH MAIN is in the list before
		// clicking it by flat position.
		pharmacies.findViewById(R.id.tabAll).performClick();
		WorkstorePK hvhMain = new WorkstorePK("HVH", "MAIN");
		StandIn.idleUntil(() -> flatPositionOf(list, hvhMain) >= 0);
		list.performItemClick(null, flatPositionOf(list, hvhMain), 0);
		AlertDialog confirm = nextDialog(invalid);
		assertEquals("Confirm / Add ticket A0099 at Harbour View Hospital Main Pharmacy?", says(confirm));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		AlertDialog result = nextDialog(confirm);
		assertEquals("Ticket A0099 in progress / Your medication is being prepared.", says(result));
		press(result, DialogInterface.BUTTON_POSITIVE);

		// Confirming and dismissing the result starts MainActivity_, which is built here and read
		// again, now with the new Pending request.
		Intent back = shadowOf(pharmacies).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), back.getComponent().getClassName());
		showsMyTickets(Robolectric.buildActivity(MainActivity_.class, back).setup().get());
		assertEquals(Arrays.asList("Pending: Harbour View Hospital Main Pharmacy A0099;"), rows());
	}

	/**
	 * Returns the flat list position of the child whose Workstore has the given id, or -1 when no
	 * child matches; the packed group/child position is converted because performItemClick takes
	 * flat positions.
	 */
	private static int flatPositionOf(ExpandableListView list, WorkstorePK id) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (((Workstore) adapter.getChild(g, c)).getId().equals(id)) {
					return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				}
			}
		}
		return -1;
	}

	/** Plays the camera's part: the result zxing's capture activity returns for the scan. */
	private void scanned(Intent scan, String code) {
		assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
	}

	@Test
	public void scannedTicketIsSubmittedAfterTheTutorial() {
		openMyTickets();
		// The first tap shows the tutorial popup instead of starting the capture activity.
		view(R.id.ticketScannerBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment.tutorialHelper.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		View tutorial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((CheckBox) tutorial.findViewById(R.id.dontShowAgainViewCbx)).setChecked(true);
		tutorial.findViewById(R.id.okBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(!fragment.tutorialHelper.isShowing() && shadowOf(activity).getNextStartedActivity() != null);

		// On the next tap no tutorial shows and the capture starts directly.
		view(R.id.ticketScannerBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(!popup.isShowing() && !fragment.tutorialHelper.isShowing());
		// The code is hospital and workstore, today's date as ddMMyyyy, then the ticket: "0033"
		// with no prefix is added as ticket 33, already Ready.
		scanned(shadowOf(activity).getNextStartedActivity(), "HVHMAIN" + today("ddMMyyyy") + "0033");
		AlertDialog ready = nextDialog(null);
		assertEquals("Ticket 33 ready / Your medication is ready for collection.", says(ready));
		press(ready, DialogInterface.BUTTON_POSITIVE);
		StandIn.idleUntil(() -> !progressShowing() && !rows().isEmpty());
		assertEquals(Arrays.asList("Ready: Harbour View Hospital Main Pharmacy 33;"), rows());

		// 86400000 ms is 24 hours, so the date part is yesterday's and the scan is refused as not
		// for today.
		String yesterday = new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
		view(R.id.ticketScannerBtn).performClick();
		scanned(shadowOf(activity).getNextStartedActivity(), "STVMAIN" + yesterday + "SX0077");
		AlertDialog notToday = nextDialog(ready);
		assertEquals(" / The ticket is not for today.", says(notToday));
		press(notToday, DialogInterface.BUTTON_POSITIVE);

		// No button tap comes before this: dismissing the not-for-today dialog has already started
		// the capture again, and the invalid dialog also reopens it after OK.
		scanned(shadowOf(activity).getNextStartedActivity(), "HELLO");
		AlertDialog invalid = nextDialog(notToday);
		assertEquals("Invalid barcode.", shadowOf(invalid).getMessage().toString());
		press(invalid, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity() != null);
	}

	@Test
	public void selectedRequestsAreDeleted() {
		openMyTickets("HVH MAIN A 99", "ECH OPD1 A 7", "KBH MAIN 88");
		// Flat rows: 0 Ready, 1 KBH 88, 2 Pending, 3 ECH A0007, 4 HVH A0099. A long press in
		// CHOICE_MODE_MULTIPLE_MODAL starts the action mode through setItemChecked.
		list().setItemChecked(1, true);
		// The ListView's action mode is private, so it is read by reflection to check its title
		// and run its delete item.
		ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
		assertEquals("1 selected", mode.getTitle().toString());
		list().setItemChecked(4, true);
		assertEquals("2 selected", mode.getTitle().toString());

		// Delete asks for confirmation first; after it, the two checked rows are gone and the
		// client reports one request left.
		mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		AlertDialog confirm = nextDialog(null);
		assertEquals("Delete / Delete the selected tickets?", says(confirm));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		StandIn.idleUntil(() -> !progressShowing() && rows().size() == 1);
		assertEquals(Arrays.asList("Pending: Eastern Cape Hospital Out-patient Pharmacy A0007;"), rows());
		assertEquals(1, SharedApiClient.getInstance(activity).getPushRequests().size());
	}

	@Test
	public void tappingARequestOpensItsBoard() {
		openMyTickets("KBH MAIN K 5");
		// Flat position 1 is the only request, right under its group header.
		list().performItemClick(null, 1, 0);
		Intent board = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddPushRequestActivity_.class.getName(), board.getComponent().getClassName());
		assertEquals("KBH_MAIN", ((Workstore) board.getSerializableExtra("workstore")).getId().asString());
		// The default is true, so reading false shows the extra was set to false.
		assertEquals(false, board.getBooleanExtra("addPushRequest", true));
	}

	@Test
	public void serverErrorsShowTheConnectionErrorDialog() {
		openMyTickets("HVH MAIN A 99");
		SharedApiClient api = SharedApiClient.getInstance(activity);
		// Requests go to "/gone" on the same host, so the refresh fails; finally restores the API
		// path for later steps and tests.
		api.setBaseUrl("https://" + server.host() + "/gone");
		AlertDialog loadError;
		try {
			shadowOf(activity).clickMenuItem(R.id.action_refresh);
			loadError = nextDialog(null);
		} finally {
			api.setBaseUrl("https://" + server.host() + PharmacyServer.API);
		}
		assertEquals("Cannot connect. Please try again later.", shadowOf(loadError).getMessage().toString());
		// The failed refresh leaves the list with its one group.
		assertEquals(1, rows().size());

		// Deleting a request that is gone from the server fails too.
		api.deletePushRequest(api.getPushRequests().get(0).getId());
		list().setItemChecked(1, true);
		ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		AlertDialog confirm = nextDialog(loadError);
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		AlertDialog deleteError = nextDialog(confirm);
		assertEquals("Cannot connect. Please try again later.", shadowOf(deleteError).getMessage().toString());
	}

	/**
	 * Builds a request with hospital "H" and the given pharmacy used as both workstore code and
	 * display name, so rows show the pharmacy as given.
	 */
	private static PushRequest request(String status, int seq, Integer newSeq, String pharmacy, String prefix, int num) {
		PushRequest r = new PushRequest();
		r.setStatus(status);
		r.setStatusSortSeq(seq);
		r.setStatusSortSeqNew(newSeq);
		r.setWorkstore(new Workstore("H", pharmacy));
		r.getWorkstore().setName(pharmacy);
		r.setTicketPrefix(prefix);
		r.setTicketNum(num);
		return r;
	}

	@Test
	public void adapterGroupsByStatusInSortOrder() {
		// A bare Activity hosts an unattached list, so the adapter is checked without the fragment
		// or the server.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ExpandableListView list = new ExpandableListView(host);
		PushRequestAdapter adapter = ContextPushRequestAdapter.create(host);
		list.setAdapter(adapter);
		// Groups follow statusSortSeqNew (Enquiry 0, Ready 1, Pending 2, Taken 3) even though
		// Pending's old sequence is 9; inside Ready, pharmacy A comes before B, then prefix, then
		// number: Z0099, A0003, A0012, B0012.
		adapter.setPushRequests(new ArrayList<>(Arrays.asList(
				request("Taken", 0, 3, "B", "A", 5),
				request("Ready", 1, 1, "B", "A", 12),
				request("Pending", 9, 2, "B", null, 8),
				request("Ready", 1, 1, "B", "B", 12),
				request("Ready", 1, 1, "A", "Z", 99),
				request("Enquiry", 0, 0, "B", null, 7),
				request("Ready", 1, 1, "B", "A", 3))));
		assertEquals(Arrays.asList("Enquiry: B 7;", "Ready: A Z0099; B A0003; B A0012; B B0012;",
				"Pending: B 8;", "Taken: B A0005;"), rows(list));
		// Without the new sequence the old one orders the groups.
		adapter.setPushRequests(new ArrayList<>(Arrays.asList(
				request("Taken", 3, null, "A", "A", 5), request("Ready", 1, null, "B", null, 2))));
		assertEquals(Arrays.asList("Ready: B 2;", "Taken: A A0005;"), rows(list));
		// A request without the new sequence is placed by its old one among those that have it.
		List<PushRequest> mixed = new ArrayList<>(Arrays.asList(
				request("Ready", 5, null, "A", null, 1), request("Taken", 0, 3, "A", null, 2)));
		adapter.setPushRequests(mixed);
		assertEquals(Arrays.asList("Taken: A 2;", "Ready: A 1;"), rows(list));
		// The same list handed in again still shows its requests.
		adapter.setPushRequests(mixed);
		assertEquals(Arrays.asList("Taken: A 2;", "Ready: A 1;"), rows(list));
	}
}
