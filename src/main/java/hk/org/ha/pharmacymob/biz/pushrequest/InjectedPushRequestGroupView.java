/*
 * Builds a PushRequestGroupView that inflates its own group-header layout and fills in the icon
 * and text fields. The constructor registers the view on a private notifier. Then create() calls
 * onFinishInflate(), which inflates the layout into this view and fires that notifier, so
 * onViewChanged looks up the child views. The initialized flag keeps a second onFinishInflate call
 * from inflating the layout again.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;

public final class InjectedPushRequestGroupView extends PushRequestGroupView implements HasViews, OnViewChangedListener {
	private boolean initialized;
	private final OnViewChangedNotifier viewInjector;

	public InjectedPushRequestGroupView(Context context) {
		super(context);
		this.initialized = false;
		this.viewInjector = new OnViewChangedNotifier();
		this.setupInjection();
	}

	public static PushRequestGroupView create(Context context) {
		InjectedPushRequestGroupView view = new InjectedPushRequestGroupView(context);
		view.onFinishInflate();
		return view;
	}

	private void setupInjection() {
		// The notifier is swapped in only while registering, so this listener lands on
		// viewInjector and the notifier that was installed before is put back for other code.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		return this.findViewById(id);
	}

	public void onViewChanged(HasViews hasViews) {
		// These lookups must finish before setStatus is called, because setStatus dereferences
		// both fields.
		this.statusIcon = hasViews.internalFindViewById(R.id.ticketStatusImageView);
		this.statusText = hasViews.internalFindViewById(R.id.ticketStatus);
	}

	public void onFinishInflate() {
		if(!this.initialized) {
			this.initialized = true;
			inflate(this.getContext(), R.layout.fragment_pushrequest_group, this);
			this.viewInjector.notifyViewChanged(this);
		}

		super.onFinishInflate();
	}
}
