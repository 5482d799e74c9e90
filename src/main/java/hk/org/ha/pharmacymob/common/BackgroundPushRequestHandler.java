/*
 * Splits PushRequestHandler's flow across threads for one process-wide instance. submitPushRequest
 * returns at once and runs the inherited blocking send in an AndroidAnnotations background task.
 * The dialog steps, showAddTicketMessage and showConnectError, are then posted back to the UI
 * thread through the overrides here. getInstance calls initDependencies before it returns the new
 * instance, so the inherited api, connectionHelper and workstoreHistory fields are already set for
 * every caller.
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.ReturnResult;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class BackgroundPushRequestHandler extends PushRequestHandler {

    private static BackgroundPushRequestHandler instance;

    private Context context;

    private BackgroundPushRequestHandler(Context context) {
        this.context = context;
    }

    // lazily creates the application-wide instance without an active view notifier
    public static BackgroundPushRequestHandler getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new BackgroundPushRequestHandler(context.getApplicationContext());
            instance.initDependencies();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    /**
     * Fills the three package-private fields the inherited submit and dialog code dereference,
     * each with the shared application-wide singleton.
     */
    private void initDependencies() {
        this.api = SharedApiClient.getInstance(context);
        connectionHelper = ConnectionHelper.getInstance(context);
        workstoreHistory = WorkstoreHistoryManager.getInstance(context);
    }

    // certain operations must run in UI thread
    @Override
    void showConnectError() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BackgroundPushRequestHandler.super.showConnectError();
            }
        }, 0L);
    }

    // certain operations must run in background thread
    @Override
    public void submitPushRequest(Context context, PushRequest request, PushRequestCallback callback) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BackgroundPushRequestHandler.super.submitPushRequest(context, request, callback);
                } catch (Throwable e) {
                    // The inherited method already catches errors from sendPushRequest, so
                    // anything reaching here comes from its catch or finally steps. That error is
                    // handed to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showAddTicketMessage(Context context, ReturnResult returnResult, PushRequest request, PushRequestCallback callback) {
        // Posting with zero delay means this returns before the dialog is built. An exception in
        // the dialog code, such as a non-numeric extra in a -3 result, is therefore no longer
        // inside the inherited submitPushRequest's try block.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BackgroundPushRequestHandler.super.showAddTicketMessage(context, returnResult, request, callback);
            }
        }, 0L);
    }

}
