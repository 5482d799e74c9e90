/*
 * Builds a section header view by inflating fragment_disp_window_group into itself and binding its
 * header text view through the AndroidAnnotations notifier. The constructor registers the view on
 * a private notifier. create() calls onFinishInflate, which inflates the layout and fires the
 * notifier so onViewChanged fills headerText. setStatus depends on that field, so it works only
 * after this sequence.
 */
package hk.org.ha.pharmacymob.dispwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;

public final class DispWindowSectionHeaderInflated extends DispWindowSectionHeaderView implements HasViews, OnViewChangedListener {
	private boolean inflated = false;
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
	
	public DispWindowSectionHeaderInflated(Context context) {
		super(context);
		registerBinder();
	}

	public static DispWindowSectionHeaderView create(Context context) {
		DispWindowSectionHeaderInflated inflated = new DispWindowSectionHeaderInflated(context);
		inflated.onFinishInflate();
		return inflated;
	}
	
	// Registers this view as listener on its own notifier, then restores the previous notifier
	private void registerBinder() {
		OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousBinder);
	}
	
	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		this.headerText = finder.internalFindViewById(R.id.dispWindowHeader);
	}

	@Override
	public void onFinishInflate() {
		// The flag keeps a later onFinishInflate call from inflating the layout a second time,
		// while the super call still runs.
		if (inflated == false) {
			inflated = true;
			LinearLayout.inflate(getContext(), R.layout.fragment_disp_window_group, this);
			viewBinder.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}
}
