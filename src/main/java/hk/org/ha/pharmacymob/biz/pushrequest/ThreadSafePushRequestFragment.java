/*
 * Supplies PushRequestFragment's dependencies and views, and moves its work across threads.
 * onCreate installs a private notifier while setupFields registers the fragment and fetches the
 * shared helpers. onViewCreated fires the notifier, so onViewChanged finds the views, wires the
 * scan button and calls initialize(). loadRequests and deletePushRequests run the base logic on a
 * background thread. displayRequests, showMessageDialog, refresh and showLoadError post the base
 * logic to the UI thread, so the base methods stay single-threaded in effect.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.common.BackgroundPushRequestHandler;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.common.TutorialManager;
import hk.org.ha.pharmacymob.vo.PushRequest;

import java.util.List;

public final class ThreadSafePushRequestFragment extends PushRequestFragment implements HasViews, OnViewChangedListener {
	private View rootView;
	private final OnViewChangedNotifier viewInjector;

	public ThreadSafePushRequestFragment() {
		this.viewInjector = new OnViewChangedNotifier();
	}

	/**
	 * Registration goes to whichever notifier is current. onCreate makes that viewInjector.
	 * setHasOptionsMenu lets the refresh menu item appear.
	 */
	private void setupFields(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.inputMethodManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.adapter = ContextPushRequestAdapter.create(this.getActivity());
		this.pushRequestStore = SharedApiClient.getInstance(this.getActivity());
		this.progressHelper = ConnectionHelper.getInstance(this.getActivity());
		this.pushRequestHelper = BackgroundPushRequestHandler.getInstance(this.getActivity());
		this.tutorialHelper = TutorialManager.getInstance(this.getActivity());
		this.setHasOptionsMenu(true);
	}

	/**
	 * Dropping the view references means internalFindViewById returns null, and no destroyed view
	 * is kept after this point.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		this.rootView = null;
		this.ticketListView = null;
		this.headerView = null;
		this.footerView = null;
		this.ticketNumHeaderView = null;
		this.ticketNumEditText = null;
		this.scannerButton = null;
	}

	public <T extends View> T internalFindViewById(int id) {
		View view = this.rootView;
		return view == null ? null : view.findViewById(id);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view is used if there is one. Otherwise the push request layout is
		// inflated.
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		if(this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_pushrequest, container, false);
		}

		return this.rootView;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.viewInjector.notifyViewChanged(this);
	}

	public void onViewChanged(HasViews hasViews) {
		this.ticketListView = hasViews.internalFindViewById(R.id.pushRequestListView);
		this.headerView = hasViews.internalFindViewById(R.id.pushRequestHeader);
		this.footerView = hasViews.internalFindViewById(R.id.pushRequestFooter);
		this.ticketNumHeaderView = hasViews.internalFindViewById(R.id.ticketNumTextView);
		this.ticketNumEditText = hasViews.internalFindViewById(R.id.ticketNumEditText);
		this.scannerButton = hasViews.internalFindViewById(R.id.ticketScannerBtn);
		// The button may be missing from the layout, so the listener is attached only when it was
		// found.
		if(this.scannerButton != null) {
			this.scannerButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ThreadSafePushRequestFragment.this.showCameraTutorial();
				}
			});
		}

		// initialize runs last because it needs every view above plus the adapter from
		// setupFields.
		this.initialize();
	}

	/**
	 * The base delete runs off the UI thread. Its calls to refresh and showLoadError reach the
	 * overrides below, which post back to the UI thread. Any throwable goes to the default
	 * uncaught exception handler.
	 */
	public void deletePushRequests(final List<PushRequest> pushRequests) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ThreadSafePushRequestFragment.super.deletePushRequests(pushRequests);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	public void showMessageDialog(final String message) {
		UiThreadExecutor.runTask("", new Runnable() {
			public void run() {
				ThreadSafePushRequestFragment.super.showMessageDialog(message);
			}
		}, 0);
	}

	/**
	 * Called from the background load, so it is posted because the adapter and views must be
	 * touched on the UI thread.
	 */
	void displayRequests(final List<PushRequest> pushRequests) {
		UiThreadExecutor.runTask("", new Runnable() {
			public void run() {
				ThreadSafePushRequestFragment.super.displayRequests(pushRequests);
			}
		}, 0);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_refresh) {
			// Refresh goes through the same connection check as every other reload.
			this.refreshFromMenu();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// The notifier must be swapped before setupFields so the registration reaches
		// viewInjector. The previous notifier is restored after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
		this.setupFields(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	void loadRequests() {
		// The network fetch runs in the background. displayRequests and showLoadError, reached
		// from it, post themselves back to the UI thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ThreadSafePushRequestFragment.super.loadRequests();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	/**
	 * Reached from background deletes in deletePushRequests, so it is posted and checkConnection runs
	 * on the UI thread.
	 */
	public void refresh() {
		UiThreadExecutor.runTask("", new Runnable() {
			public void run() {
				ThreadSafePushRequestFragment.super.refresh();
			}
		}, 0);
	}

	/**
	 * Called from the background catch blocks, so the error dialog is posted to the UI thread.
	 */
	void showLoadError() {
		UiThreadExecutor.runTask("", new Runnable() {
			public void run() {
				ThreadSafePushRequestFragment.super.showLoadError();
			}
		}, 0);
	}
}
