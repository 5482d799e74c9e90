/*
 * Turns an incoming push-notification broadcast into an in-app alert. createNotificationReceiver
 * returns a receiver that reacts to the notification action only and shows the "message" extra in
 * a dialog. Pressing OK cancels the system notification named by the "notificationId" extra (0 if
 * absent) and opens MainActivity with a pushNotification flag. The dialog appears on the context
 * given when the receiver was created, not on the one passed to onReceive.
 */
package hk.org.ha.pharmacymob.common;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;

public class PushNotificationHandler {

    private void showNotificationDialog(final Context context, Bundle extras) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_full_name));
        builder.setMessage(extras.getString("message"));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(extras.getInt("notificationId", 0));
                Intent intent = IntentFactory.intentFor(context, MainActivity.class).putExtra("pushNotification", true);
                // If MainActivity is already in the task, the activities above it are finished
                // before it is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // shows the notification dialog on the given context when a notification broadcast arrives
    public BroadcastReceiver createNotificationReceiver(final Context context) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if ("hk.org.ha.pharmacymob.fcm.notification.receive".equals(intent.getAction())) {
                    showNotificationDialog(context, intent.getExtras());
                }
            }
        };
    }
}
