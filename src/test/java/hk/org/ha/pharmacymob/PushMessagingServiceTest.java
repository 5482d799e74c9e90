/*
 * Tests FcmFirebaseMessagingService_.onMessageReceived. A message with a "message" data entry
 * posts one notification on a channel whose id is the app name; tapping it opens MainActivity_
 * with pushNotification set. The same message is also broadcast with ACTION, which an open
 * MainActivity_ turns into a dialog; OK there cancels the notification and starts a MainActivity_
 * showing ThreadSafePushRequestFragment. A message without data posts nothing and broadcasts
 * nothing.
 */
package hk.org.ha.pharmacymob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import hk.org.ha.pharmacymob.biz.pushrequest.ThreadSafePushRequestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

	/**
	 * Must equal the action that the service broadcasts and the open screen reacts to.
	 */
	private static final String ACTION = "hk.org.ha.pharmacymob.fcm.notification.receive";
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow lets the test read the posted notifications and channels.
		notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
		StandIn.server();
	}

	private static RemoteMessage message(String text) {
		RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
		// A null text builds a message with no data entries at all.
		return text == null ? builder.build() : builder.addData("message", text).build();
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void messageShowsNotificationAndDialogWhoseOkOpensMyTickets() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permitted", true).commit();
		// Waits until a section shows, so the screen is fully started before the message arrives.
		MainActivity_ screen = Robolectric.buildActivity(MainActivity_.class).setup().get();
		StandIn.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);

		FcmFirebaseMessagingService_ service = Robolectric.setupService(FcmFirebaseMessagingService_.class);
		service.onMessageReceived(message("Ticket A0012 is ready"));

		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		String appName = app.getString(R.string.app_name);
		assertEquals(appName, notification.getChannelId());
		assertEquals(appName, notifications.getNotificationChannels().get(0).getId());
		assertEquals(appName + " " + app.getString(R.string.notification),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ticket A0012 is ready", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// getSavedIntent gives the Intent wrapped inside the notification's PendingIntent.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity_.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("pushNotification", false));

		// The list holds every broadcast sent in this test, so the most recent one is checked.
		Intent broadcast = broadcasts().get(broadcasts().size() - 1);
		assertEquals(ACTION, broadcast.getAction());
		assertEquals("Ticket A0012 is ready", broadcast.getStringExtra("message"));

		// the open screen's receiver shows the message; OK cancels the notification and opens My tickets
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Ticket A0012 is ready", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK cancels the notification, so none remain.
		assertEquals(0, notifications.size());
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), open.getComponent().getClassName());
		// Builds the started Intent into a new activity, as the system would, to see which section
		// it opens.
		MainActivity_ opened = Robolectric.buildActivity(MainActivity_.class, open).setup().get();
		StandIn.idleUntil(() -> opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				instanceof ThreadSafePushRequestFragment);
	}

	@Test
	public void messageWithoutDataDoesNothing() {
		FcmFirebaseMessagingService_ service = Robolectric.setupService(FcmFirebaseMessagingService_.class);
		// Counts the broadcasts so far, so only those sent by this message are compared.
		int sent = broadcasts().size();
		service.onMessageReceived(message(null));
		assertEquals(0, notifications.size());
		assertEquals(sent, broadcasts().size());
	}
}
