/*
 * Supplies the one process-wide WorkstoreHistory. init copies the application context into the
 * inherited context field, which the history needs to open its preferences, so the instance is
 * usable as soon as getInstance returns.
 */
package hk.org.ha.pharmacymob.workstore;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkstoreHistoryManager extends WorkstoreHistory {

    private static WorkstoreHistoryManager instance;

    private Context appContext;

    private WorkstoreHistoryManager(Context appContext) {
        this.appContext = appContext;
    }

    // lazily creates the application-wide instance without an active view notifier
    public static WorkstoreHistoryManager getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new WorkstoreHistoryManager(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
        this.context = appContext;
    }
}
