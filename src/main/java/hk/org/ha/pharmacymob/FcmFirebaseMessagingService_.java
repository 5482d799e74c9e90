/*
 * A PushMessagingService that fills, from string resources and system services, the fields its
 * base class uses for notifications. It also wraps every notification it shows in a wake lock that
 * turns the screen on.
 */
package hk.org.ha.pharmacymob;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;

public final class FcmFirebaseMessagingService_ extends PushMessagingService {
    private PowerManager powerManager;
    
    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the base service sees channelId, notificationLabel and
        // notificationManager already set.
        initResources();
        super.onCreate();
    }
    
    @Override
    void showNotification(String message) {
        PowerManager.WakeLock wakeLock = null;
        try {
            // FULL_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as
            // the lock is acquired; the tag only labels the lock.
            wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "FcmFirebaseMessagingService");
            wakeLock.acquire();
            super.showNotification(message);
        } finally {
            // Released in finally, so the lock is dropped even if showing the notification throws;
            // the null check covers newWakeLock failing before assignment.
            if (wakeLock != null) wakeLock.release();
        }
    }

    private void initResources() {
        final Resources resources = this.getResources();
        channelId = resources.getString(R.string.app_name);
        notificationLabel = resources.getString(R.string.notification);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }
}
