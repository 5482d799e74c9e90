/*
 * Supplies the one process-wide ConnectionDialogHelper, bound to the application context. init
 * fetches the system ConnectivityManager into the inherited field, so the connectivity checks work
 * before any caller receives the instance.
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;
import android.net.ConnectivityManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnectionHelper extends ConnectionDialogHelper {

    private static ConnectionHelper instance;

    private Context appContext;

    private ConnectionHelper(Context appContext) {
        this.appContext = appContext;
    }

    // lazily creates the application-wide instance without an active view notifier
    public static ConnectionHelper getInstance(Context appContext) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the long-lived instance
            // holds no activity.
            instance = new ConnectionHelper(appContext.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
