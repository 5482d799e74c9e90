/*
 * Shows the installed version name under a titled action bar, and also the host name when the
 * server host is not the fixed one. setUpViews creates the notification receiver and needs
 * receiverFactory and both text views set first. On resume, an empty workstore history starts
 * MainActivity with CLEAR_TOP; otherwise the receiver is registered until onPause unregisters it.
 */
package hk.org.ha.pharmacymob;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

public class VersionActivity extends Activity {
	private static final String TAG = VersionActivity.class.getSimpleName();

	ActionBar actionBar;
	BroadcastReceiver notificationReceiver;
	PushNotificationHandler receiverFactory;
	TextView versionNameView;
	TextView hostNameView;

	WorkstoreHistory workstoreHistory;

	void closeActivity() {
		finish();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.applyLocale(newBase));
	}

	void setUpViews() {
		notificationReceiver = receiverFactory.createNotificationReceiver(this);
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat
				.getColor(this, R.color.action_bar)));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// set version number
		String versionName = "";
		// versionName stays empty if the package lookup fails, so the version text is formatted
		// with an empty name.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		versionNameView.setText(getResources().getString(
				R.string.version_number, versionName));

		// The host label shows only when ServerConfig.host differs from this fixed host string.
		if (!"production.example:34805"
				.equals(ServerConfig.host)) {
			hostNameView.setText(ServerConfig.host);
			hostNameView.setVisibility(View.VISIBLE);
		} else {
			hostNameView.setVisibility(View.GONE);
		}

		Resources resources = getResources();
		setTitle(resources.getString(R.string.setting_version));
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
		// Runs on every resume, including the first, so an empty history always leads to
		// MainActivity and the receiver is not registered.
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
