/*
 * Fills in MainActivity's dependencies and threading. Before super.onCreate, it takes singleton
 * helpers and reads the push flags from the intent extras. setContentView then notifies
 * onViewChanged, which binds the drawer views, wires item clicks and calls initialize.
 * loadAppVersion, refreshWorkstores and fetchFcmToken run on BackgroundExecutor, while
 * checkAppVersion and showServiceDialog are posted to the UI thread. Server calls therefore run
 * off the UI thread, and dialogs and fragment changes run on it.
 */
package hk.org.ha.pharmacymob;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.common.VersionManager;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.drawer.DrawerAdapterFactory;
import hk.org.ha.pharmacymob.vo.AppVersion;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class MainActivity_ extends MainActivity implements
		HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	/**
	 * Sets every field that initialize and the lifecycle methods read, then reads the extras; it
	 * must run before super.onCreate and setContentView.
	 */
	private void initDependencies(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		drawerAdapter = DrawerAdapterFactory.create(this);
		apiClient = SharedApiClient.getInstance(this);
		AppManager.getInstance(this);
		connectionHelper = ConnectionHelper
				.getInstance(this);
		receiverFactory = PushNotificationManager.getInstance(this);

		versionComparator = VersionManager.getInstance(this);
		workstoreHistory = WorkstoreHistoryManager
				.getInstance(this);
		injectExtras();
	}

	/**
	 * Only keys present in the extras overwrite the flags, so a missing bundle or key keeps the
	 * previous value, which is false on a fresh activity.
	 */
	private void injectExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle
					.containsKey("pushRequest")) {
				openedByPushRequest = bundle
						.getBoolean("pushRequest");
			}

			if (bundle
					.containsKey("pushNotification")) {
				openedByPushNotification = bundle
						.getBoolean("pushNotification");
			}
		}
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	/**
	 * Posted to the UI thread because it is reached from the background loadAppVersion and
	 * refreshWorkstores.
	 */
	@Override
	void showServiceDialog(final DialogInterface.OnClickListener listener, final boolean canCancel) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				MainActivity_.super
						.showServiceDialog(listener, canCancel);
			}
		};
		UiThreadExecutor.runTask("", r, 0L);
	}

	@Override
	public void onViewChanged(HasViews viewFinder) {
		// Fields are looked up by id in the layout just set, and initialize below depends on them.
		drawerLayout = (DrawerLayout) viewFinder
				.internalFindViewById(R.id.drawerLayout);
		this.drawerList = (ListView) viewFinder
				.internalFindViewById(R.id.drawerList);
		hostNameView = (TextView) viewFinder
				.internalFindViewById(R.id.hostName);
		drawerContainer = (LinearLayout) viewFinder
				.internalFindViewById(R.id.drawerLinearLayout);

		// The click listener is attached only when the list is found; initialize runs either way.
		if (drawerList != null) {
			drawerList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							MainActivity_.this.onDrawerItemClick(position);
						}
					});
		}

		initialize();
	}

	/**
	 * Posted to the UI thread because it is called from the background loadAppVersion and goes on
	 * to show dialogs and select fragments.
	 */
	@Override
	void checkAppVersion(final AppVersion appVersion) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				MainActivity_.super.checkAppVersion(appVersion);
			}
		};
		UiThreadExecutor.runTask("", r, 0L);
	}

	@Override
	void refreshWorkstores() {
		// The base method runs inside the background task, and any Throwable is handed to the
		// thread's default uncaught exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.refreshWorkstores();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void fetchFcmToken() {
		// The Firebase request is started from a background task, and its completion listener is
		// called separately.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.fetchFcmToken();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void loadAppVersion() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.loadAppVersion();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This instance's notifier is installed only while dependencies are set up and
		// super.onCreate runs, then the previous one is restored. setContentView afterwards
		// notifies through this instance's notifier, which runs onViewChanged and so initialize.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier);
		initDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each setContentView overload notifies, so whichever one is used triggers view binding and
	 * initialize.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier.notifyViewChanged(this);
	}

	/**
	 * Re-reading extras lets a new intent update the push flags. initialize is not rerun, so the
	 * new flags only matter where they are read later, such as in proceedAfterTerms.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras();
	}
}
