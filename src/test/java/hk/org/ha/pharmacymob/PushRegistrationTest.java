/*
 * Tests push token registration during app start. With PlayServices installed, the token it issues
 * is saved as "registration_id" in the "MainActivity" preferences and sent as deviceToken with
 * push requests. A second start reuses that token without asking for a new one. Without
 * PlayServices, a non-cancelable Play services dialog shows and no token is saved.
 */
package hk.org.ha.pharmacymob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import hk.org.ha.pharmacymob.stub.PlayServices;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.Workstore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration at the start, on a device with and without Play services. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app writes the token to.
	 */
	private final SharedPreferences saved = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

	@Before
	public void startServer() {
		StandIn.server();
	}

	/** The deviceToken headers the server has kept for this device, after the app adds a request. */
	private List<String> tokensSentWithRequest(int ticketNum) {
		// Sends a push request for workstore HVH/MAIN straight through SharedApiClient, then
		// returns every deviceToken the server recorded under this installation's DeviceInfo uuid.
		PushRequest request = new PushRequest();
		request.setWorkstore(new Workstore("HVH", "MAIN"));
		request.setTicketNum(ticketNum);
		SharedApiClient.getInstance(app).sendPushRequest(request);
		return StandIn.server().deviceTokens(DeviceInfo.getDeviceUuid(app));
	}

	@Test
	public void tokenFromPlayServicesIsSavedSentAndReusedOnTheNextStart() throws Exception {
		PlayServices playServices = PlayServices.install(app);
		MainActivityTest.startApp();
		StandIn.idleUntil(() -> saved.contains("registration_id"));
		String token = saved.getString("registration_id", null);
		// One token was issued, and that same token was saved and sent.
		assertEquals(Collections.singletonList(token), playServices.tokens());
		assertEquals(Collections.singletonList(token), tokensSentWithRequest(101));

		MainActivityTest.startApp();
		// Still one issued token, so the second start reused the saved one.
		assertEquals(1, playServices.tokens().size());
		assertEquals(token, saved.getString("registration_id", null));
		// The server holds one entry per request, and both requests carried the same token.
		assertEquals(Arrays.asList(token, token), tokensSentWithRequest(102));
	}

	@Test
	public void withoutPlayServicesGoogleDialogShowsAndNoTokenIsSaved() {
		// PlayServices is not installed here, so the unsupported-services dialog is expected.
		MainActivityTest.startApp();
		AlertDialog google = MainActivityTest.dialog(app.getString(
				com.google.android.gms.base.R.string.common_google_play_services_unsupported_text,
				app.getString(R.string.app_name)));
		assertFalse(shadowOf(google).isCancelable());
		assertFalse(saved.contains("registration_id"));
	}
}
