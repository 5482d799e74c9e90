package hk.org.ha.pharmacymob.common;

import android.content.Context;

import d.a.a.c.c_2;

public final class PushNotificationManager extends PushNotificationHandler {

    private static PushNotificationManager instance;

    /**
     * The context is not kept.
     */
    private PushNotificationManager(Context appContext) {
    }

    private void init() {
    }

    // lazily creates the application-wide instance without an active view notifier
    public static PushNotificationManager getInstance(Context appContext) {
        if (instance == null) {
            c_2 previousNotifier = c_2.a((c_2) null);
            // Later calls return this instance and ignore their context argument.
            instance = new PushNotificationManager(appContext.getApplicationContext());
            instance.init();
            c_2.a(previousNotifier);
        }
        return instance;
    }
}
