/*
 * Builds a dispensing-window row by inflating fragment_disp_window_item into itself and wiring its
 * two text views into the parent's fields through the AndroidAnnotations notifier. The constructor
 * registers the view as a listener on a private notifier. create() then calls onFinishInflate,
 * which inflates the layout and fires that notifier so onViewChanged looks up both views.
 * bindWindow can be used only after this sequence.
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

public final class DispWindowItemInflated extends DispWindowItemView implements HasViews, OnViewChangedListener {
	private boolean inflated = false;
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
	
	public DispWindowItemInflated(Context context) {
		super(context);
		registerBinder();
	}

	public static DispWindowItemView create(Context context) {
		DispWindowItemInflated inflated = new DispWindowItemInflated(context);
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
		this.issueWindowNumText = finder.internalFindViewById(R.id.issueWindowNum);
		this.ticketNumsText = finder.internalFindViewById(R.id.ticketNums);
	}

	@Override
	public void onFinishInflate() {
		// The flag stops a second onFinishInflate call, such as one from the framework, from
		// adding the layout's children again. The super call still runs every time.
		if (inflated == false) {
			inflated = true;
			LinearLayout.inflate(getContext(), R.layout.fragment_disp_window_item, this);
			viewBinder.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

}
