/*
 * Shows the ticket being requested in a read-only field and hosts a WorkstoreFragment below it,
 * handing the fragment the ticket and an add-ticket flag. setupUi must run after ticketPrefix,
 * ticketNum, ticketNumField and receiverFactory are set. While resumed it listens for notification
 * broadcasts, or sends the user to MainActivity when sessionManager is empty. Leaving by back or
 * home reports RESULT_OK with an empty intent.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.biz.workstore.WorkstoreFragment;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import java.text.DecimalFormat;

public class WorkstoreActivity extends FragmentActivity {
	private final static String TAG = WorkstoreActivity.class.getSimpleName();
	
	PushNotificationManager receiverFactory;
	BroadcastReceiver receiver;
	
	WorkstoreHistoryManager sessionManager;

	/**
	 * Null means the ticket has no prefix and the number is shown unpadded.
	 */
	String ticketPrefix;
	
	/**
	 * setupUi unboxes this for display and for the fragment arguments, so it needs a value before
	 * that call.
	 */
	Integer ticketNum;
	
	EditText ticketNumField;
	
	private ActionBar actionBar;
	
	void setupUi() {
		// Setup action bar
		receiver = receiverFactory.createNotificationReceiver(this);
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar)));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		setTitle(getResources().getString(R.string.list_of_pharmacies));
		
		// With a prefix, the number is zero-padded to four digits after the prefix, so
		// 42 becomes "0042". Without a prefix it is shown unpadded, so 42 stays "42".
		StringBuilder ticketToDisplay = new StringBuilder();
		if (ticketPrefix != null) {
			ticketToDisplay.append(ticketPrefix);
			DecimalFormat toFourDigit = new DecimalFormat("0000");
			ticketToDisplay.append(toFourDigit.format(ticketNum));
		} else {
			ticketToDisplay.append(ticketNum);
		}
		ticketNumField.setText(ticketToDisplay.toString());

		Bundle args = new Bundle();
		// Tells the fragment it is picking a workstore for a ticket request, along with the ticket
		// itself.
		args.putBoolean("addTicketRequest", true);
		args.putString("ticketPrefix", ticketPrefix);
		args.putInt("ticketNum", ticketNum);
		
		// A recreated activity keeps the fragment that the system restored.
		if (getSupportFragmentManager().findFragmentById(R.id.workstoreLayout) == null) {
			androidx.fragment.app.Fragment wsFragment = new WorkstoreFragment();
			wsFragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// replace puts the fragment into workstoreLayout, the same container the check above
			// looks in.
			transaction.replace(R.id.workstoreLayout, wsFragment);
			transaction.commit();
		}
	}
	
	void finishWithResult() {
		Intent intent = new Intent();
		// The caller gets RESULT_OK with no extras.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result is set before finish so it reaches the caller.
		setResult(Activity.RESULT_OK, intent);
		
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Android throws IllegalArgumentException for a receiver that is not registered, as
			// after onResume took the empty-session branch.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Fail to unregisterReceiver");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(sessionManager.isEmpty()) {
			// When sessionManager is empty the user goes to MainActivity with activities above it
			// cleared, and no receiver is registered.
			startActivity(IntentFactory.intentFor(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			IntentFilter filter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.applyLocale(newBase));
	}

}
