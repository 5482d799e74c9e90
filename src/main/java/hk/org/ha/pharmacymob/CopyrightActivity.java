package hk.org.ha.pharmacymob;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

public class CopyrightActivity extends Activity {
    private static final String TAG = CopyrightActivity.class.getSimpleName();

    /**
     * Supplies the notification BroadcastReceiver; the subclass assigns it before setupActionBar.
     */
    PushNotificationHandler receiverProvider;

    /**
     * Tested on every resume; an empty state sends the user to MainActivity.
     */
    WorkstoreHistory sessionState;

    ActionBar actionBar;

    /**
     * Null until setupActionBar; registered in onResume and unregistered in onPause.
     */
    BroadcastReceiver receiver;

    /**
     * Called by the subclass for the home (up) menu item.
     */
    void close() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleHelper.applyLocale.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    void setupActionBar() {
        // handle push notification
        receiver = receiverProvider.createNotificationReceiver(this);

        actionBar = this.getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Resolved through the locale-adjusted context, so the title matches the locale
        // LocaleHelper applied.
        String title = this.getResources().getString(R.string.setting_copyright);
        setTitle(title);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // handle push notification
        try {
            // The exception is caught because this also runs after an onResume that returned early
            // without registering the receiver.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Fail to unregisterReceiver");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sessionState.isEmpty()) {
            // CLEAR_TOP finishes any activities above an existing MainActivity in the task, this
            // one included.
            startActivity(IntentFactory.intentFor(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }

        // The receiver is matched only against this exact action string.
        IntentFilter intentFilter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
        registerReceiver(receiver, intentFilter);
    }
}
