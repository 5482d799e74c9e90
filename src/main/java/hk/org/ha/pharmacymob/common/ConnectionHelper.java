package hk.org.ha.pharmacymob.common;

import android.content.Context;
import android.net.ConnectivityManager;

import d.a.a.c.c_2;

/**
 * Application-wide helper that holds the system connectivity service.
 */
public final class ConnectionHelper extends ConnectionDialogHelper {

    private static ConnectionHelper instance;

    private Context appContext;

    private ConnectionHelper(Context appContext) {
        this.appContext = appContext;
    }

    // lazily creates the application-wide instance without an active view notifier
    public static ConnectionHelper getInstance(Context appContext) {
        if (instance == null) {
            c_2 previousNotifier = c_2.a((c_2) null);
            instance = new ConnectionHelper(appContext.getApplicationContext());
            instance.init();
            c_2.a(previousNotifier);
        }
        return instance;
    }

    private void init() {
        // Every network check in the base class reads this. It is fetched once from the
        // application context.
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
