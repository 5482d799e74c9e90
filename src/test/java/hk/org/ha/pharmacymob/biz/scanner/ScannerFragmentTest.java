/*
 * Exercises the scanner opened from drawer position 1 of MainActivity_, from the first-run camera
 * tutorial through to the screen each scan leads to. A test stands in for the camera: scan hands
 * main the result intent zxing would return, then waits until either a detail screen was started
 * or a message dialog is showing. After any message's OK, and after returning OK from a detail
 * screen, the scanner must start the capture activity again, and assertScanning checks this
 * without consuming the intent. Peek calls leave intents queued and get calls remove them, so the
 * order of these helpers matters.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import hk.org.ha.pharmacymob.CustomCaptureActivity;
import hk.org.ha.pharmacymob.MainActivity_;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.stub.PharmacyServer;
import hk.org.ha.pharmacymob.vo.DispOrderItem;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The medication scanner, drawer position 1 of MainActivity_, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {

	private static final String PARA_UUID = "3f2c1a9e-5b7d-4e21-9c3a-1d2e3f4a5b6c";
	private static final String AMOX_UUID = "b5c6d7e8-f9a0-4b1c-9d2e-3f4a5b6c7d8e";

	private MainActivity_ main;

	@Before
	public void openMain() {
		StandIn.server();
		// permitted is set before MainActivity_ is built, and the test then waits until the
		// content frame holds a fragment before selecting drawer items.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("permitted", true).commit();
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
	}

	private PopupWindow tutorial() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** Opens drawer position 1 and waits for the tutorial or the scan. */
	private void openScanner() {
		main.selectItem(1);
		// Waits for whichever comes first, a capture request or the tutorial popup. Peeking leaves
		// the intent queued for scanStarted.
		StandIn.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null || tutorial() != null);
	}

	private void pressTutorialOk(boolean dontShowAgain) {
		PopupWindow popup = tutorial();
		((CheckBox) popup.getContentView().findViewById(R.id.dontShowAgainViewCbx)).setChecked(dontShowAgain);
		popup.getContentView().findViewById(R.id.okBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private Intent scanStarted() {
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomCaptureActivity.class.getName(), capture.getComponent().getClassName());
		return capture;
	}

	/** Plays the camera: the capture activity answers as zxing does. */
	private void scan(String contents, String format) {
		// Mirrors the zxing result: the scanned text goes under RESULT and the barcode type under
		// RESULT_FORMAT. scanStarted both consumes and checks the pending capture request.
		Intent result = new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, format);
		shadowOf(main).receiveResult(scanStarted(), Activity.RESULT_OK, result);
		StandIn.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null || message() != null);
	}

	private AlertDialog message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog subclass, so it is excluded here to avoid mistaking a
		// loading indicator for a message.
		return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
	}

	/** The message shown; pressing its OK must start the scan again. */
	private String pressMessageOk() {
		AlertDialog d = message();
		String text = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled so the scan restart triggered by OK is queued before assertScanning
		// peeks at it.
		shadowOf(Looper.getMainLooper()).idle();
		assertScanning();
		return text;
	}

	private Intent detailStarted(Class<?> screen) {
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), detail.getComponent().getClassName());
		return detail;
	}

	/** Coming back OK from a detail screen starts the scan again. */
	private void backFrom(Intent detail) {
		// A RESULT_OK coming back from the detail screen is what makes the scanner launch capture
		// again.
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertScanning();
	}

	private void assertScanning() {
		assertEquals(CustomCaptureActivity.class.getName(),
				shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraTutorialUntilDontShowAgainThenScan() {
		openScanner();
		assertNotNull(tutorial());
		// While the tutorial shows, no capture activity has been requested yet.
		assertNull(shadowOf(main).peekNextStartedActivity());
		pressTutorialOk(false);
		Intent capture = scanStarted();
		CustomCaptureActivity camera = Robolectric.buildActivity(CustomCaptureActivity.class, capture).setup().get();
		DecoratedBarcodeView view = camera.findViewById(R.id.zxing_barcode_scanner);
		// The capture activity built from the scanner's intent shows the scanner_status prompt in
		// its status view.
		assertEquals(main.getString(R.string.scanner_status), view.getStatusView().getText().toString());

		openScanner();
		assertNotNull(tutorial());
		pressTutorialOk(true);
		scanStarted();

		openScanner();
		// After "don't show again", opening the scanner goes straight to capture.
		assertNull(tutorial());
		scanStarted();
	}

	@Test
	public void sixCharacterCodeOpensDrugInfo() {
		// Turning the camera tutorial off means openScanner returns as soon as capture is
		// requested.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("tutorialMyMedCamera", false).commit();
		openScanner();
		// A lowercase six-character CODE_128 value still opens the document for PARA01, so letter
		// case does not stop the lookup.
		scan("para01", "CODE_128");
		Intent info = detailStarted(DrugInfoActivity_.class);
		String[] sections = info.getStringArrayExtra("drugInfoMd");
		assertEquals(3, sections.length);
		// Each section is Markdown; the first line of the first section is a level-two heading.
		assertEquals("## What is this medicine for?", sections[0].split("\n")[0]);
		assertEquals(3, info.getStringArrayExtra("drugInfoMdVoice").length);
		backFrom(info);

		scan("AMOX01", "QR_CODE");
		// A six-character code read from a QR code is also treated as a drug code. AMOX01 has no
		// document, so a message appears instead of a screen.
		assertEquals(main.getString(R.string.scanner_no_drug_info), pressMessageOk());
	}

	@Test
	public void labelQrCodeOpensMyMedOrLabel() {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("tutorialMyMedCamera", false).commit();
		openScanner();
		// The label QR holds four fields separated by "|": UUID, English name, Chinese name and
		// label language. The Chinese name is Base64 of its UTF-16LE bytes, and the extras carry
		// it decoded.
		String chineseName = Base64.encodeToString("陳大文".getBytes(StandardCharsets.UTF_16LE), Base64.NO_WRAP);
		scan(PARA_UUID + "|CHAN TAI MAN|" + chineseName + "|zh_TW", "QR_CODE");
		Intent myMed = detailStarted(MyMedActivity_.class);
		assertEquals("CHAN TAI MAN", myMed.getStringExtra("engPatName"));
		assertEquals("陳大文", myMed.getStringExtra("chiPatName"));
		assertEquals("zh_TW", myMed.getStringExtra("labelLang"));
		DispOrderItem item = (DispOrderItem) myMed.getSerializableExtra("dispOrderItem");
		assertEquals("撲熱息痛 500毫克 藥丸", item.getItemDesc());
		// The item read from the QR's UUID arrives complete, including its one video.
		assertEquals(1, item.getDrugVideoList().size());
		backFrom(myMed);

		scan(AMOX_UUID + "|CHAN TAI MAN|" + chineseName + "|en", "QR_CODE");
		Intent label = detailStarted(InstructionsOnLabelActivity_.class);
		assertEquals("en", label.getStringExtra("labelLang"));
		assertEquals("陳大文", label.getStringExtra("chiPatName"));
		// The AMOX label opens the label screen directly, with label language "en" and the Chinese
		// name still decoded.
		assertEquals("AMOXICILLIN 250MG CAPSULE", ((DispOrderItem) label.getSerializableExtra("dispOrderItem")).getItemDesc());
	}

	@Test
	public void badScansAndServerErrorsShowMessagesAndCancelGoesHome() {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("tutorialMyMedCamera", false).commit();
		openScanner();
		scan("hello world", "QR_CODE");
		// Free text in a QR code and a ten-digit EAN_13 barcode are rejected with different
		// messages.
		assertEquals(main.getString(R.string.scanner_invalid_qr_code), pressMessageOk());
		scan("1234567890", "EAN_13");
		assertEquals(main.getString(R.string.scanner_invalid_barcode), pressMessageOk());
		scan("00000000-0000-0000-0000-000000000000|A||en", "QR_CODE");
		// A four-field QR of the same shape as the PARA_UUID one below is still rejected as
		// invalid QR, even with the server reachable.
		assertEquals(main.getString(R.string.scanner_invalid_qr_code), pressMessageOk());
		SharedApiClient api = SharedApiClient.getInstance(main);
		// Points the shared client at a base URL that cannot be reached. The finally block
		// restores the real server so that a failed assertion cannot leave the singleton broken.
		api.setBaseUrl("https://localhost:1" + PharmacyServer.API);
		try {
			// "PARA01" is accepted as a drug code even in EAN_13 format, unlike the ten-digit
			// value, so it reaches the network and fails there with connect_error.
			scan("PARA01", "EAN_13");
			assertEquals(main.getString(R.string.connect_error), pressMessageOk());
			scan(PARA_UUID + "|A||en", "QR_CODE");
			assertEquals(main.getString(R.string.connect_error), pressMessageOk());
		} finally {
			api.setBaseUrl("https://" + StandIn.server().host() + PharmacyServer.API);
		}

		// Cancelling the camera, with no data, sends the user home. The home intent must carry
		// FLAG_ACTIVITY_CLEAR_TOP.
		shadowOf(main).receiveResult(scanStarted(), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
