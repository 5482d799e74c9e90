/*
 * Checks network state before a request and shows the matching dialog: a connect-error alert when
 * offline, or an indeterminate progress dialog when online that the caller later closes with
 * dismissProgress. checkConnectionWithProgress stores the last context and its resources in
 * fields, and the error dialog reuses them. So showConnectErrorDialog and showDefaultConnectError
 * do nothing until a check has run. The connectivity manager is never assigned in this class; the
 * ConnectionHelper subclass sets it.
 */
package hk.org.ha.pharmacymob.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hk.org.ha.pharmacymob.R;

public class ConnectionDialogHelper {

    /**
     * Set only by checkConnectionWithProgress; stays null until the first check.
     */
    Context context;

    Resources resources;
    ProgressDialog progressDialog;
    /**
     * Must be assigned before any connectivity query, since isNetworkConnected and isWifiConnected
     * dereference it.
     */
    ConnectivityManager connectivityManager;

    private boolean isNetworkConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void showConfirmDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_full_name));
        builder.setMessage(context.getString(R.string.dialog_confirm_play_video));
        builder.setPositiveButton(context.getString(R.string.ok), onClickListener);
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void showConnectErrorDialog(DialogInterface.OnClickListener retryListener) {
        // Cancelable by default, so the back button can close it without calling retryListener.
        showConnectErrorDialog(retryListener, true);
    }

    public void showConnectErrorDialog(DialogInterface.OnClickListener retryListener, boolean cancelable) {
        if (context != null) {
            AlertDialog.Builder builderError = new AlertDialog.Builder(context);
            String message = resources.getString(R.string.connect_error);
            builderError.setMessage(message);
            builderError.setPositiveButton(resources.getString(R.string.ok), retryListener);
            builderError.setCancelable(cancelable);
            builderError.show();
        }
    }

    public boolean isWifiConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Looks only at the type of the active network, not at whether it is connected.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean checkConnection(Context context) {
        return checkConnectionWithProgress(context, true, null, true);
    }

    public boolean checkConnectionWithListener(Context context, DialogInterface.OnClickListener retryListener, boolean cancelable) {
        return checkConnectionWithProgress(context, true, retryListener, cancelable);
    }

    /**
     * Returns false after showing the error dialog when offline. Returns true when online, and
     * with loading true it leaves a progress dialog open for the caller to close with
     * dismissProgress.
     */
    public boolean checkConnectionWithProgress(Context context, boolean loading, DialogInterface.OnClickListener retryListener, boolean cancelable) {
        this.context = context;
        this.resources = context.getResources();
        boolean connected = true;

        if (!isNetworkConnected()) {
            connected = false;
            showConnectErrorDialog(retryListener, cancelable);
        }
        else {
            // The field holds only one progress dialog, so an earlier one is closed first; once
            // its reference is overwritten it could no longer be dismissed.
            dismissProgress();
            if (loading) {
                progressDialog = ProgressDialog.show(context, resources.getString(R.string.loading_title), resources.getString(R.string.loading), true);
            }
        }

        return connected;
    }

    public void dismissProgress() {
        if (progressDialog != null){
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void showDefaultConnectError() {
        showConnectErrorDialog(null, true);
    }
}
