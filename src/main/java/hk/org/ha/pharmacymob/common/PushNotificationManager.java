/*
 * Supplies the one process-wide PushNotificationHandler. The constructor and init keep no state,
 * so the context only serves to reach the application context on the first call. Receivers made
 * through the instance still capture whatever context is passed to createNotificationReceiver.
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PushNotificationManager extends PushNotificationHandler {

    private static PushNotificationManager instance;

    private PushNotificationManager(Context appContext) {
    }

    private void init() {
    }

    // lazily creates the application-wide instance without an active view notifier
    public static PushNotificationManager getInstance(Context appContext) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new PushNotificationManager(appContext.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}
