/*
 * Turns Firebase data messages into local notifications. Each message with a non-empty data
 * payload increments a static counter and passes its "message" value to showNotification. The
 * counter serves as both the PendingIntent request code and the notification id, so each message
 * gets its own notification instead of replacing the last one. showNotification also creates the
 * channel on Android O and later, then broadcasts the text and id. channelId, notificationLabel
 * and notificationManager are only read here and must be assigned before a message arrives.
 */
package hk.org.ha.pharmacymob;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.org.ha.pharmacymob.common.LocaleHelper;

public class PushMessagingService extends FirebaseMessagingService {

  private static final String TAG = PushMessagingService.class.getSimpleName();
  /**
   * Static, so it is shared by all instances for the life of the process. The first message uses
   * id 1.
   */
  public static int messageCount = 0;
  String notificationLabel;

  String channelId;
  NotificationManager notificationManager;

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    
    // Messages whose data map is empty are ignored here.
    if (remoteMessage.getData().size() > 0) {

      Log.d(TAG, "Message data payload: " + remoteMessage.getData());

      messageCount += 1;
      
      showNotification(remoteMessage.getData().get("message"));
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context so resources resolved by this service follow the locale chosen
    // through LocaleHelper.
    super.attachBaseContext(LocaleHelper.applyLocale(newBase));
  }

  @Override
  public void onNewToken(String token) {
    
    Log.d(TAG, "Refreshed token");
  }

  void showNotification(String messageBody) {

    Intent intent = new Intent(this, MainActivity_.class);
    
    intent = intent.putExtra("pushNotification", true)
    
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
    // A distinct request code per message keeps the PendingIntents apart. FLAG_UPDATE_CURRENT
    // refreshes the extras if a code repeats.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, messageCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, channelId);
    notificationBuilder.setContentIntent(pendingIntent);
    androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
    style.bigText(messageBody);

    notificationBuilder.setStyle(style);
    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
    notificationBuilder.setAutoCancel(true);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    notificationBuilder.setSound(defaultSoundUri);
    notificationBuilder.setLights(Color.WHITE, 1000, 1000);
    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
    // The title is the channel id, a space, then the label. For example, channel "Orders" and
    // label "Ready" give "Orders Ready".
    notificationBuilder.setContentTitle(channelId.concat(" ").concat(notificationLabel));
    notificationBuilder.setContentText(messageBody);

    // Lollipop and later get the tinted context icon, and earlier versions fall back to the
    // launcher icon.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      notificationBuilder.setColor(0x8f8f8f);

      notificationBuilder.setSmallIcon(R.drawable.ic_context_ready);
    } else {

      notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Creating a channel that already exists with the same values performs no operation, so
      // running this for every message does not duplicate it.
      NotificationChannel channel =
          new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }

    notificationManager.notify(messageCount, notificationBuilder.build());

    // Receivers get the same id that was passed to notify, so they can match or cancel this
    // notification.
    sendBroadcast(new Intent("hk.org.ha.pharmacymob.fcm.notification.receive")
                        .putExtra("message", messageBody)
                        .putExtra("notificationId", messageCount), null);
  }
}
