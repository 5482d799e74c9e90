/*
 * Builds a drawer row by inflating drawer_list_item into itself and binding its icon and title
 * views through the AndroidAnnotations notifier. The constructor registers the view on a private
 * notifier. create() calls onFinishInflate, which inflates the layout and fires the notifier so
 * onViewChanged fills iconView and titleView, the fields that bind needs.
 */
package hk.org.ha.pharmacymob.drawer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;

public final class DrawerItemInflated extends DrawerItemView implements HasViews, OnViewChangedListener {
	private boolean inflated = false;
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
	
	public DrawerItemInflated(Context context) {
		super(context);
		registerBinder();
	}

	public static DrawerItemView create(Context context) {
		DrawerItemInflated inflated = new DrawerItemInflated(context);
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
		this.iconView = finder.internalFindViewById(R.id.drawerIcon);
		this.titleView = finder.internalFindViewById(R.id.drawerText);
	}

	@Override
	public void onFinishInflate() {
		// The flag stops a repeated onFinishInflate call from adding the layout's children again,
		// while the super call still runs each time.
		if (inflated == false) {
			inflated = true;
			LinearLayout.inflate(getContext(), R.layout.drawer_list_item, this);
			viewBinder.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}
}
