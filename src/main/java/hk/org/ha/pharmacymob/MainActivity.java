/*
 * Hosts the drawer pages and runs startup once its views and injected fields are ready. Before
 * initialize, a subclass fills the helper fields, the drawer views and the two push flags.
 * initialize sets up titles, the drawer and the locale. It then opens the push request page, or
 * checks the connection and starts the version check. Dialogs for version, terms and service
 * errors call back into the chain, so control passes through listener callbacks. On resume and
 * pause, the activity registers and unregisters a notification receiver, or restarts itself when
 * the workstore history is empty after a pause.
 */
package hk.org.ha.pharmacymob;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import hk.org.ha.pharmacymob.biz.pushrequest.ThreadSafePushRequestFragment;
import hk.org.ha.pharmacymob.biz.scanner.ScannerFragment;
import hk.org.ha.pharmacymob.biz.setting.SettingFragment;
import hk.org.ha.pharmacymob.biz.workstore.WorkstoreFragment;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.common.VersionComparator;
import hk.org.ha.pharmacymob.drawer.DrawerAdapter;
import hk.org.ha.pharmacymob.infolink.InfoLinkBoundFragment;
import hk.org.ha.pharmacymob.medtip.MedTipBoundFragment;
import hk.org.ha.pharmacymob.vo.AppVersion;
import hk.org.ha.pharmacymob.welcome.WelcomeFragment;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Main drawer screen. Startup runs in a chain: language and device id are set on
 * apiClient, a push token is reused or fetched, then loadAppVersion, checkAppVersion,
 * proceedAfterTerms and finally selectItem with refreshWorkstoresIfStale. MainActivity_ decides
 * which of these steps run in the background and which run on the UI thread.
 */
public class MainActivity extends FragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Set in onPause and never cleared here, so onResume takes the restart-on-empty-history path
	 * only after at least one pause, not on first start.
	 */
	boolean paused = false;

	ApiClient apiClient;
	WorkstoreHistory workstoreHistory;
	VersionComparator versionComparator;
	PushNotificationHandler receiverFactory;

	Context appContext;
	Resources resources;

	ActionBar actionBar;
	/**
	 * normalTitle is the app name shown while the drawer is open; currentTitle is the page title
	 * restored when it closes.
	 */
	CharSequence currentTitle, normalTitle;
	ActionBarDrawerToggle drawerToggle;
	InputMethodManager inputMethodManager;
	SharedPreferences preferences;
	BroadcastReceiver notificationReceiver;

	/**
	 * Fragment class names indexed by drawer position: 0 is the push request page, 2 gets the
	 * pharmacy search title in selectItem, and the last entry is the landing page after the terms.
	 */
	List<String> fragmentClassNames;
	DrawerLayout drawerLayout;
	ListView drawerList;
	LinearLayout drawerContainer;
	TextView hostNameView;

	ConnectionDialogHelper connectionHelper;
	DrawerAdapter drawerAdapter;

	/**
	 * Set from intent extras before initialize; a push request skips the version and terms steps,
	 * while a push notification only changes which page opens after the terms.
	 */
	boolean openedByPushRequest, openedByPushNotification;

	/**
	 * Reads the installed versionCode; a missing package is rethrown as an unchecked exception, so
	 * callers get no fallback value.
	 */
	private static int getVersionCode(Context aContext) {
		try {
			PackageInfo packageInfo = aContext.getPackageManager().getPackageInfo(
					aContext.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Private preferences file named after this class, kept apart from the default preferences
	 * that hold the language and terms flags.
	 */
	private SharedPreferences getAppPreferences(Context context) {
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Stores the token together with the current versionCode so getSavedRegistrationId can drop it
	 * after an app update; apply writes asynchronously.
	 */
	private void saveRegistrationId(Context aContext, String regId) {
		final SharedPreferences prefs = getAppPreferences(aContext);
		int appVersion = getVersionCode(aContext);
		Log.i(TAG, "Saving regId on app version " + appVersion);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.apply();
	}

	/**
	 * Returns the saved token, or an empty string when none is stored or it was saved under
	 * another versionCode. Example: a token saved under 41 with 42 installed gives an empty
	 * string, and initialize then calls fetchFcmToken. A token with no stored version falls back
	 * to MIN_VALUE and counts as changed.
	 */
	private String getSavedRegistrationId(Context aContext) {
		final SharedPreferences prefs = getAppPreferences(aContext);
		String registrationId = prefs.getString("registration_id", "");
		if ("".equals(registrationId)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		int registeredVersion = prefs.getInt("appVersion",
				Integer.MIN_VALUE);
		int currentVersion = getVersionCode(aContext);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}

		return registrationId;
	}

	/**
	 * Returns true only when Play services report SUCCESS. Otherwise a resolvable error shows a
	 * dialog that cannot be cancelled, and an unresolvable one finishes the activity; both return
	 * false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				Dialog dialog = apiAvailability.getErrorDialog(this,
						resultCode, 9000);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * The order here defines the drawer positions used by selectItem, so inserting or reordering
	 * entries shifts position 0, position 2 and the last index.
	 */
	private void initFragmentList() {
		fragmentClassNames = new ArrayList<>();
		fragmentClassNames.add(ThreadSafePushRequestFragment.class.getName());
		fragmentClassNames.add(ScannerFragment.class.getName());
		fragmentClassNames.add(WorkstoreFragment.class.getName());
		fragmentClassNames.add(MedTipBoundFragment.class.getName());
		fragmentClassNames.add(InfoLinkBoundFragment.class.getName());
		fragmentClassNames.add(SettingFragment.class.getName());
		fragmentClassNames.add(WelcomeFragment.class.getName());
	}

	/**
	 * Overridable so the dialog can be posted to the UI thread when reached from background work;
	 * canCancel is passed straight to the helper.
	 */
	void showServiceDialog(DialogInterface.OnClickListener listener,
			boolean canCancel) {
		connectionHelper.showConnectErrorDialog(listener, canCancel);
	}

	/**
	 * Compares the installed version, cut at its last dot, with the server's versions. Example:
	 * versionName 2.3.1 becomes 2.3. Below the compatible version, the alert's button exits. Below
	 * the latest version, it continues to the terms. Otherwise proceedAfterTerms runs at once.
	 */
	void checkAppVersion(AppVersion appVersion) {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionName = packageInfo.versionName;
			String currentVersion = versionName.substring(0,
					versionName.lastIndexOf("."));
			if (!versionComparator.isVersionAtLeast(currentVersion,
					appVersion.getCompatibleVersion())) {
				showVersionAlert(true);
			} else if (!versionComparator.isVersionAtLeast(currentVersion,
					appVersion.getLatestVersion())) {
				showVersionAlert(false);
			} else {
				proceedAfterTerms();
			}

		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is only logged, so the chain stops here with no dialog.
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Not cancelable, so OK is the only way out: shouldExit true finishes the activity, false
	 * continues to the terms check. The same message is shown in both cases.
	 */
	private void showVersionAlert(final boolean shouldExit) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(resources
				.getString(R.string.version_alert_title));
		alertDialogBuilder.setMessage(resources
				.getString(R.string.version_update_recommend));
		alertDialogBuilder.setPositiveButton(resources
				.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (shouldExit) {
							finish();
						} else {
							proceedAfterTerms();
						}
					}
				});
		alertDialogBuilder.show();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the app's locale before any resources are read, so strings
		// follow the chosen language.
		super.attachBaseContext(LocaleHelper.applyLocale(newBase));
	}

	void onDrawerItemClick(int position) {
		selectItem(position);
	}

	/**
	 * Replaces the content with a new instance of the fragment at position, checks its drawer row,
	 * sets the title and closes the drawer. Position 2 uses the pharmacy search string rather than
	 * the drawer item's title. A position outside fragmentClassNames throws from get.
	 */
	public void selectItem(int position) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, Fragment.instantiate(this,
				fragmentClassNames.get(position)));
		transaction.commit();
		drawerList.setItemChecked(position, true);
		setTitle(position == 2 ? resources
				.getString(R.string.pharmacy_search) : drawerAdapter
				.getItem(position).getTitle());
		drawerLayout.closeDrawer(drawerContainer);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Kept so onDrawerClosed can restore the page title after the drawer showed normalTitle.
		currentTitle = title;
		actionBar.setTitle(title);
	}

	/**
	 * Reads drawerLayout, drawerList, hostNameView, drawerContainer and the injected helpers, so
	 * all of them must be set before this call.
	 */
	void initialize() {
		initFragmentList();
		appContext = getApplicationContext();
		resources = getResources();
		notificationReceiver = receiverFactory.createNotificationReceiver(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		Configuration config = resources.getConfiguration();
		currentTitle = normalTitle = resources
				.getString(R.string.app_full_name);

		// The host label is shown only when ServerConfig.host differs from this fixed host string.
		if (!"production.example:34805"
				.equals(ServerConfig.host)) {
			hostNameView.setText(ServerConfig.host);
			hostNameView.setVisibility(View.VISIBLE);
		} else {
			hostNameView.setVisibility(View.GONE);
		}

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat
				.getColor(this, R.color.action_bar)));

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Shows the app name in the action bar. */
			@Override
			public void onDrawerOpened(View view) {
				actionBar.setTitle(normalTitle);
			}

			/** Shows the current page title in the action bar. */
			@Override
			public void onDrawerClosed(View drawerView) {
				actionBar.setTitle(currentTitle);
			}
		};

		// The toggle receives the drawer's open and close events, which switch the action bar
		// titles.
		drawerLayout.setDrawerListener(drawerToggle);
		// Items are loaded before the adapter is attached, so the list has its rows when first
		// drawn.
		drawerAdapter.loadItems();
		drawerList.setAdapter(drawerAdapter);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The system language is kept only if it is en or zh, and a saved language preference
		// overrides it. The result then maps zh to zh_TW and anything else to en. Example: system
		// fr with no preference gives en; a saved zh gives zh_TW.
		String preferredLanguage = LocaleHelper.getLocale(config).getLanguage();
		if (!"en".equals(preferredLanguage)
				&& !"zh".equals(preferredLanguage)) {
			preferredLanguage = "en";
		}
		preferredLanguage = preferences.getString("language",
				preferredLanguage);
		if ("zh".equals(preferredLanguage)) {
			preferredLanguage = "zh_TW";
		} else {
			preferredLanguage = "en";
		}

		apiClient.setLanguage(preferredLanguage);
		// The device id is set before any server call made through loadAppVersion.
		String uuid = DeviceInfo.getDeviceUuid(appContext);
		apiClient.setDeviceUuid(uuid);

		// setDeviceToken is called only when Play services are usable.
		if (checkPlayServices()) {
			String savedRegId = getSavedRegistrationId(appContext);
			// fetchFcmToken finishes asynchronously and does not hold back the version check
			// below.
			if ("".equals(savedRegId)) {
				fetchFcmToken();
			} else {
				apiClient.setDeviceToken(savedRegId);
				Log.i(TAG, "registration ID=" + savedRegId);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadAppVersion();
			}
		};

		// A push request jumps to position 0 and skips the version and terms checks. When the
		// connection check fails, loadAppVersion is left to retryListener.
		if (openedByPushRequest) {
			selectItem(0);
		} else if (connectionHelper.checkConnectionWithListener(this,
				retryListener, false)) {
			loadAppVersion();
		}
	}

	/**
	 * Without the stored permitted flag, the terms dialog shows and its agree button calls back
	 * here. With it, a push notification opens position 0, otherwise the last drawer entry opens,
	 * and then workstores refresh if stale.
	 */
	void proceedAfterTerms() {
		boolean termsAccepted = preferences.getBoolean(
				"permitted", false);
		if (!termsAccepted) {
			showTermsOfUse();
			return;
		}

		if (openedByPushNotification) {
			selectItem(0);
		} else {
			selectItem(fragmentClassNames.size() - 1);
		}
		refreshWorkstoresIfStale();
	}

	/**
	 * Any failure shows a cancelable service dialog whose button retries through
	 * refreshWorkstoresIfStale. The progress indicator is dismissed on every path.
	 */
	void refreshWorkstores() {
		try {
			workstoreHistory.loadWorkstores(apiClient.getWorkstores());
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			showServiceDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshWorkstoresIfStale();
				}
			}, true);
		} finally {
			connectionHelper.dismissProgress();
		}
	}

	/**
	 * Not cancelable, so the user must choose: agree stores permitted as true and reruns
	 * proceedAfterTerms, disagree finishes the activity. The five parts are joined with blank
	 * lines.
	 */
	void showTermsOfUse() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resources
				.getString(R.string.dialog_confirm_terms_of_use_title));
		String termsOfUseMessage = resources.getString(R.string.terms_of_use_1)
				+ "\n\n"
				+ resources.getString(R.string.terms_of_use_2)
				+ "\n\n"
				+ resources.getString(R.string.terms_of_use_3)
				+ "\n\n"
				+ resources.getString(R.string.terms_of_use_4)
				+ "\n\n"
				+ resources.getString(R.string.terms_of_use_5);

		builder.setMessage(termsOfUseMessage);
		builder.setPositiveButton(resources.getString(R.string.agree),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit()
								.putBoolean("permitted",
										true).apply();
						proceedAfterTerms();
					}
				});
		builder.setNegativeButton(resources.getString(R.string.disagree),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Reloads the workstores only when the history is stale and a connection is available.
	 */
	void refreshWorkstoresIfStale() {
		if (workstoreHistory.isStale()
				&& connectionHelper.checkConnection(this)) {
			refreshWorkstores();
		}
	}

	/**
	 * Asks Firebase for the instance token, and the listener fires later. On failure it only logs,
	 * so no token is set or saved. On success it sets the token on apiClient and saves it for
	 * reuse on the next start.
	 */
	void fetchFcmToken() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG,
									"getInstanceId failed", task.getException());
							return;
						}
						InstanceIdResult instanceIdResult = task
								.getResult();
						String newRegId = instanceIdResult.getToken();
						apiClient.setDeviceToken(newRegId);
						Log.i(TAG, "new registration ID=" + newRegId);
						saveRegistrationId(appContext, newRegId);
					}
				});
	}

	/**
	 * Any failure shows a non-cancelable service dialog whose button calls loadAppVersion again. The
	 * progress indicator is dismissed on every path.
	 */
	void loadAppVersion() {
		try {
			// An exception from getAppVersion skips checkAppVersion and goes to the retry dialog
			// below.
			checkAppVersion(apiClient.getAppVersion());
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			showServiceDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadAppVersion();
				}
			}, false);
		} finally {
			connectionHelper.dismissProgress();
		}
	}

	/**
	 * Called when the user clicks the device's Back button
	 */
	@Override
	public void onBackPressed() {
		// Back does not pop fragments; it asks for confirmation. Yes finishes the activity, and
		// Cancel has no listener, so it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(resources.getString(R.string.dialog_confirm_exit_message));
		builder.setPositiveButton(resources.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(
				resources.getString(R.string.cancel), null);
		builder.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle must see configuration changes to keep its drawer indicator in step.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the home button open or close the drawer; other items fall through to the default
		// handling.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException.
			// That happens when onResume took the restart path instead of registering; it is
			// logged and ignored.
			unregisterReceiver(notificationReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Fail to unregisterReceiver");
		}
		paused = true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = drawerLayout
				.isDrawerOpen(drawerContainer);
		// Hides the soft keyboard whenever the menu is prepared and a view has focus.
		if (inputMethodManager != null && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		// With the drawer open, any text in the search view is cleared.
		if (drawerOpen && menu.findItem(R.id.action_search) != null) {
			SearchView searchView = (SearchView) menu
					.findItem(R.id.action_search).getActionView();
			searchView.setQuery("", false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause, an empty workstore history starts MainActivity with CLEAR_TOP instead of
		// registering the receiver. Otherwise the receiver listens for the notification broadcast
		// until onPause.
		if (paused && workstoreHistory.isEmpty()) {
			startActivity(IntentFactory.intentFor(this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			// register for notification receiver
			IntentFilter filter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
			registerReceiver(notificationReceiver, filter);
		}
	}
}
