/*
 * Injects the receiver factory and workstore history before super.onCreate, then sets the layout.
 * setContentView notifies onViewChanged, which calls setUpActionBar so the receiver exists before
 * onResume. The action bar's home button finishes the activity.
 */
package hk.org.ha.pharmacymob;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class TermsOfUseActivity_ extends TermsOfUseActivity implements
		HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	/**
	 * Runs before super.onCreate, so receiverFactory and workstoreHistory are ready for
	 * setUpActionBar and onResume.
	 */
	private void initDependencies(Bundle savedInstanceState) {
		AppManager.getInstance(this);
		receiverFactory = PushNotificationManager.getInstance(this);
		workstoreHistory = WorkstoreHistoryManager
				.getInstance(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);

	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews viewFinder) {
		setUpActionBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Listener registration during setup goes to this instance's notifier, and the previous
		// notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier);
		initDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_terms_of_use);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is the up arrow enabled in setUpActionBar and closes the page; other items go to
		// the default handling.
		if (item.getItemId() == android.R.id.home) {
			closeActivity();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each overload notifies, so setUpActionBar runs whichever form of setContentView is used.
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
}
