/*
 * Tests the info-link screen at drawer position 4: the names and target URLs of its links follow
 * the "language" preference, and a failed load shows a connection error. StandIn.server() runs
 * before each test, start() waits until a non-progress dialog is showing, and openLinks() selects
 * the drawer item and checks that an InfoLinkBoundFragment is in the content frame.
 */
package hk.org.ha.pharmacymob.infolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.org.ha.pharmacymob.MainActivity_;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.stub.PharmacyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoLinkFragmentTest {

	@Before
	public void startServer() {
		StandIn.server();
	}

	/** Starts MainActivity_ and waits for the start to settle (terms dialog on a first start). */
	private static MainActivity_ start() {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		StandIn.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		return activity;
	}

	/** Opens drawer position 4. */
	private static MainActivity_ openLinks(MainActivity_ activity) {
		// selectItem replaces the content fragment; idling the main looper commits that change
		// before the lookup.
		activity.selectItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(fragment instanceof InfoLinkBoundFragment);
		return activity;
	}

	@Test
	public void namesAndLinksFollowAppLanguage() {
		String[][] expected = {
				{"en", "Medication Safety", "https://www.example.org/en/medication-safety",
						"Drug Disposal", "https://www.example.org/drug-disposal",
						"Vaccination", "https://www.example.org/en/vaccination"},
				{"zh", "用藥安全", "https://www.example.org/tc/medication-safety",
						"棄置藥物", "https://www.example.org/drug-disposal",
						"疫苗接種", "https://www.example.org/vaccination"}};
		for (String[] lang : expected) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("language", lang[0]).commit();
			MainActivity_ activity = openLinks(start());
			ListView list = activity.findViewById(R.id.infoLinkListView);
			// The adapter fills after a load, so the test waits until all four rows are present.
			StandIn.idleUntil(() -> list.getAdapter().getCount() == 4);
			for (int i = 0; i < 3; i++) {
				// rows 0, 2 and 3 of the stand-in's four links
				int position = i == 0 ? 0 : i + 1;
				TextView name = list.getAdapter().getView(position, null, list).findViewById(R.id.infoLinkText);
				assertEquals(lang[1 + 2 * i], name.getText().toString());
				// Each row click must start an ACTION_VIEW intent for its URL; the expected data
				// has the same Drug Disposal URL in both languages.
				list.performItemClick(null, position, position);
				Intent intent = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals(lang[2 + 2 * i], intent.getDataString());
			}
		}
	}

	@Test
	public void failedLoadShowsConnectionError() {
		MainActivity_ activity = start();
		SharedApiClient api = SharedApiClient.getInstance(activity);
		// Localhost port 1 makes the request fail; the finally block restores the base URL on the
		// shared client so later tests reach the server again.
		api.setBaseUrl("https://localhost:1" + PharmacyServer.API);
		try {
			openLinks(activity);
			StandIn.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
					.equals(activity.getString(R.string.connect_error)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// After the failure the list has no rows.
			assertEquals(0, ((ListView) activity.findViewById(R.id.infoLinkListView)).getAdapter().getCount());
		} finally {
			api.setBaseUrl("https://" + StandIn.server().host() + PharmacyServer.API);
		}
	}
}
