/*
 * Shows the dispensing board for one workstore in an expandable list, with every group kept open
 * and a footer stamped with the time of the last update. A load goes refreshBoard, then
 * fetchBoard, then updateBoard on success or showFetchError on failure, and a retry from the error
 * dialog starts the chain again. Outside add-push-request mode each successful update schedules
 * the next reload after the board's interval, so polling continues until onPause cancels it.
 * initViews needs workstore, adapter, receiverFactory and the view fields set before it is called.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.ApiClient;
import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.biz.workstore.WorkstoreDetailActivity;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.dispwindow.DispWindowListAdapter;
import hk.org.ha.pharmacymob.vo.DispBoard;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddPushRequestActivity extends Activity {

	private static final String logTag = AddPushRequestActivity.class.getSimpleName();
	
	ApiClient dispBoardService;

	TextView workstoreTitle;
	
	DispWindowListAdapter adapter;
	
	ExpandableListView dispWindowList;
	
	TextView collectionsStatusFooter;
	
	TextView collectionStatusHeader;

	ImageView pharmInfoButton;
	
	ActionBar actionBar;
	
	Workstore workstore;
	
	/**
	 * Read from the launching intent; when true the header stays visible and no periodic reload is
	 * scheduled.
	 */
	boolean addPushRequestMode = false;
	
	ConnectionDialogHelper loadingHelper;
	
	Context context;
	
	Resources resources;
	
	PushNotificationManager receiverFactory;
	
	WorkstoreHistoryManager sessionManager;
	
	BroadcastReceiver receiver;
	
	Runnable reloadTask; 
	Handler handler; 
	/**
	 * Reload delay in milliseconds taken from the board; it stays 0 until a board loads outside
	 * add mode, which keeps onResume from refreshing before then.
	 */
	int reloadInterval;
	DialogInterface.OnClickListener retryListener;
	
	void initViews() {
		context = this;
		resources = getResources();
		// The receiver is created here but only registered in onResume and unregistered in
		// onPause.
		receiver = receiverFactory.createNotificationReceiver(context);

		// Set up the action bar.
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar)));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		workstoreTitle.setText(workstore.getDisplayName(context));
		
		pharmInfoButton.setContentDescription(context.getString(R.string.moreInfo));
		
		dispWindowList.setAdapter(adapter);
		
		// A retry loads the board at once, in either mode.
		retryListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				refreshBoard(true);
			}
		};
		
		// The first load shows progress; timed reloads later pass false.
		refreshBoard(true);

		if (!addPushRequestMode) {
			collectionStatusHeader.setVisibility(View.GONE);
		}
		
		setTitle(resources.getString(R.string.collections_status));
	}
	
	
	void fetchBoard() {		
		try {
			updateBoard(dispBoardService.getDispBoard(workstore.getHospCode(), workstore.getWorkstoreCode()));
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null" for the log.
			Log.e(logTag, String.valueOf(e.getMessage()));
			showFetchError();
		} finally {
			// Runs on both the success and failure paths, so progress shown by refreshBoard is
			// dismissed either way.
			loadingHelper.dismissProgress();
		}
	}

	public void onRefreshRequested() {
		refreshBoard(true);
	}
	
	void showFetchError() {
		loadingHelper.showConnectErrorDialog(retryListener);
	}
	
	void scheduleReload() {
		if(!addPushRequestMode) {
			// Cancelling first keeps at most one reload pending, since each update schedules a new
			// one.
			cancelReload();
			reloadTask = new Runnable() {
				public void run() {
					refreshBoard(false);
				}
			};
			// A Handler built without a looper posts to the calling thread, so the reload runs on
			// the thread that called scheduleReload.
			handler = new Handler();
			// A non-positive interval falls back to 15000 ms; for example an interval of 0 waits
			// 15 seconds, while 30000 waits 30.
			handler.postDelayed(reloadTask, reloadInterval > 0 ? reloadInterval : 15000); 
		}
	}
	
	void cancelReload() {
		// Both fields start null, so this also handles the case where nothing was ever scheduled.
		if(handler != null) {
			handler.removeCallbacks(reloadTask);
		}
		if(reloadTask != null) {
			reloadTask = null;
		}
	}
	
	void updateBoard(DispBoard board) {
		adapter.setBoard(board);
		setupGroupList();
		
		Locale locale = LocaleHelper.getLocale(resources.getConfiguration());
		// Chinese locales get a year-month-day pattern with Chinese markers in traditional
		// Chinese; every other locale gets day, abbreviated month, year and a 12-hour clock with
		// AM/PM in US English.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"zh".equals(locale.getLanguage()) ? "yyyy年M月d日 ahh:mm" : "dd-MMM-yyyy hh:mma",
				"zh".equals(locale.getLanguage()) ? Locale.TRADITIONAL_CHINESE : Locale.US
				);
		
		collectionsStatusFooter.setText(resources.getString(R.string.collections_status_footer, sdf.format(new Date())));
		
		// Schedule a refresh task based on the refresh interval set by the board
		if(!addPushRequestMode) {
			// Only a successful fetch reaches here, so a failed fetch stops polling until a retry
			// or refresh succeeds.
			reloadInterval = board.getReloadInterval();
			scheduleReload();
		}
	}
	
	void refreshBoard(boolean showProgress) {
		// Fetches only when the connection check returns true; the retry listener is handed to the
		// check as well.
		if (loadingHelper.checkConnectionWithProgress(this, showProgress, retryListener, true)) {
			fetchBoard();
		}
	}
	
	public void closeScreen() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		closeScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Android throws IllegalArgumentException for a receiver that is not registered, as
			// after onResume took the empty-session branch.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Log.e(logTag, "Fail to unregisterReceiver");
		}
		// Stops polling while the screen is not in front.
		cancelReload();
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
			// Refreshes on return only once a board has set a positive interval outside add mode;
			// the first load comes from initViews.
			if(reloadInterval > 0) {
				refreshBoard(true);
			}
		}
	}

	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context applies the app's locale before resources are read, which also
		// picks the date pattern in updateBoard.
		super.attachBaseContext(LocaleHelper.applyLocale(newBase));
	}
	
	public void openWorkstoreDetail() {
		Intent intent = IntentFactory.intentFor(this, WorkstoreDetailActivity.class).
				putExtra("workstore", workstore);
		startActivity(intent);
	}

	private void setupGroupList() {
		dispWindowList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes group clicks, so the groups expanded below cannot be
			// collapsed.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// do nothing
				return true;
			}
		});
		// expand all groups
		for(int i=0; i < adapter.getGroupCount(); i++) {
			// Runs on every update, so groups in a new board also open.
			dispWindowList.expandGroup(i);
		}
	}
}
