/*
 * Tests PushRequestHandler directly, without the app's screens. parsePushRequest and
 * parseTicketNumber are fed valid and malformed strings, and showAddTicketMessage is run once per
 * result code with a WorkstoreHistory set into the handler's workstoreHistory field. Each case
 * reads the dialog's title and message, presses its positive button, and then checks which
 * callback ran and whether the workstore was marked as history.
 */
package hk.org.ha.pharmacymob.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Pair;

import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.ReturnResult;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

/** Ticket-code parsing and the result dialog for each POST /pushRequests code. */
@RunWith(RobolectricTestRunner.class)
public class PushRequestHandlerTest {

	private final PushRequestHandler handler = new PushRequestHandler();

	private String parsed(String code) {
		PushRequest r = handler.parsePushRequest(code);
		// Flattens the parsed request into "HOSP_WS prefix number yyyy-MM-dd" so one string
		// comparison covers every field; a rejected code becomes null.
		return r == null ? null : r.getWorkstore().getId().asString() + " " + r.getTicketPrefix() + " "
				+ r.getTicketNum() + " " + new SimpleDateFormat("yyyy-MM-dd").format(r.getTicketDate());
	}

	@Test
	public void ticketCodesAndNumbersAreParsed() {
		// As the cases show, a code is a three-letter hospital, a four-character workstore, a
		// ddMMyyyy date, then an optional one- or two-letter prefix and four digits; " A" reads as
		// prefix "A" and the workstore "OPD " as "OPD".
		assertEquals("HVH_MAIN null 33 2025-03-07", parsed("HVHMAIN070320250033"));
		assertEquals("KBH_SOPD BC 101 2025-03-07", parsed("KBHSOPD07032025BC0101"));
		assertEquals("ECH_OPD1 A 7 2025-03-07", parsed("ECHOPD107032025 A0007"));
		assertEquals("TMB_OPD null 12 2025-12-31", parsed("TMBOPD 311220250012"));
		// Rejected: null or empty, a digit too few or too many, a blank hospital or workstore, a
		// non-digit date or number, number 0000, and a blank two-character prefix.
		for (String bad : new String[] {null, "", "HVHMAIN07032025003", "HVHMAIN0703202500033",
				"HVHMAIN07032025BC01011", "   MAIN070320250033", "HVH    070320250033", "HVHMAIN0703X0250033",
				"HVHMAIN070320250000", "HVHMAIN0703202500X3", "HVHMAIN07032025  0033"}) {
			assertNull(bad, handler.parsePushRequest(bad));
		}

		// A bare number gives a null prefix and up to two letters may lead; 0000, a negative, a
		// non-digit and three letters are rejected.
		assertEquals(Pair.create(null, 12), handler.parseTicketNumber("12"));
		assertEquals(Pair.create("A", 12), handler.parseTicketNumber("A0012"));
		assertEquals(Pair.create("AB", 9999), handler.parseTicketNumber("AB9999"));
		for (String bad : new String[] {null, " ", "0000", "-5", "A00X2", "ABC0012"}) {
			assertNull(bad, handler.parseTicketNumber(bad));
		}
	}

	@Test
	public void resultCodesChooseTheDialogTheCallbackAndTheHistory() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WorkstoreHistory history = new WorkstoreHistory();
		// The history is built with new, so its context field is set by reflection to the test
		// activity before any call uses it.
		ReflectionHelpers.setField(history, "context", activity);
		handler.workstoreHistory = history;
		// With no prefix the ticket reads "42" and with prefix "A" it reads "A0042"; for code -3
		// the extra picks the text: "17" the enquiry counter, "16" ready, any other value names
		// that counter.
		String[][] cases = {
				// code, extra, ticket prefix, title / message, callback; all but -8, -7, -6 record the pharmacy
				{"-8", null, "A", " / Unknown pharmacy.", "dismiss"},
				{"-7", null, "A", " / The ticket is not for today.", "dismiss"},
				{"-6", null, "A", " / The request failed.", "dismiss"},
				{"-5", null, "A", "Ticket A0042 ready / Your medication is ready for collection.", "confirm"},
				{"-4", null, null, " / Ticket 42 has been collected.", "confirm"},
				{"-3", "17", "A", "Ticket A0042 enquiry / Please go to the enquiry counter.", "confirm"},
				{"-3", "16", "A", "Ticket A0042 ready / Your medication is ready for collection.", "confirm"},
				{"-3", "5", "A", "Ticket A0042 ready / Please go to counter 5.", "confirm"},
				{"1", null, "A", "Ticket A0042 in progress / Your medication is being prepared.", "confirm"},
				{"2", null, null, "Ticket 42 in progress / Your medication is being prepared.", "confirm"},
				{"-1", null, "A", "Ticket A0042 in progress / Your medication is being prepared.", "confirm"},
				{"9", null, "A", "Ticket A0042 in progress / Your medication is being prepared.", "dismiss"},
		};
		for (String[] c : cases) {
			Workstore workstore = new Workstore("HVH", "MAIN");
			// Each round loads a new Workstore object and clears its history, so recorded reflects
			// the current case only.
			history.loadWorkstores(Collections.singletonList(workstore));
			history.removeHistory(workstore.getId()); // forget the previous case's record
			ReturnResult result = new ReturnResult();
			result.setCode(Integer.parseInt(c[0]));
			result.setExtra(c[1]);
			PushRequest request = handler.createPushRequest("HVH", "MAIN", c[2], 42, null);
			// A one-element array lets the anonymous callback store which method ran.
			String[] called = {"none"};
			handler.showAddTicketMessage(activity, result, request, new PushRequestHandler.PushRequestCallback() {
				@Override
				public void onConfirm() {
					called[0] = "confirm";
				}

				@Override
				public void onDismiss() {
					called[0] = "dismiss";
				}
			});
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String shown = shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			boolean recorded = workstore.isHistory();
			assertEquals(Arrays.toString(c), Arrays.asList(c[3], c[4]), Arrays.asList(shown, called[0]));
			// "-8 -7 -6".contains(c[0]) selects the three codes that must not record: for "-7" it
			// is true, so recorded must be false; none of the other codes occurs in that string.
			assertEquals(Arrays.toString(c), !"-8 -7 -6".contains(c[0]), recorded);
		}

		ShadowAlertDialog.reset();
		// A null result shows no dialog at all, and the null callback is never touched.
		handler.showAddTicketMessage(activity, null, handler.createPushRequest("HVH", "MAIN", "A", 42, null), null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
