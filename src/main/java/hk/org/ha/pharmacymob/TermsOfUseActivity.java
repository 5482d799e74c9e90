/*
 * Shows the terms page with an action bar and a notification receiver, both made by
 * setUpActionBar, which must run before onResume. On resume, an empty workstore history starts
 * MainActivity with CLEAR_TOP instead of registering the receiver for the notification broadcast.
 * onPause unregisters it and logs the IllegalArgumentException thrown when it was never
 * registered.
 */
package hk.org.ha.pharmacymob;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

public class TermsOfUseActivity extends Activity {
	private static final String TAG = TermsOfUseActivity.class.getSimpleName();

	ActionBar actionBar;
	BroadcastReceiver notificationReceiver;
	PushNotificationHandler receiverFactory;
	WorkstoreHistory workstoreHistory;

	void closeActivity() {
		finish();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.applyLocale(newBase));
	}

	/**
	 * Creates the notification receiver as well as setting up the action bar, so receiverFactory
	 * must already be set.
	 */
	void setUpActionBar() {
		notificationReceiver = receiverFactory.createNotificationReceiver(this);
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat
				.getColor(this, R.color.action_bar)));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		Resources resources = getResources();
		setTitle(resources.getString(R.string.setting_terms_of_use));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(notificationReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Fail to unregisterReceiver");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike MainActivity, this check also runs on the first resume.
		if (workstoreHistory.isEmpty()) {
			startActivity(IntentFactory.intentFor(this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			// register for notification receiver
			IntentFilter filter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
			registerReceiver(notificationReceiver, filter);
		}
	}
}
