/*
 * Builds a PushRequestItemView that inflates its own row layout and fills in the status colour,
 * workstore name, ticket number and detail button fields that bind() uses. The constructor
 * registers the view on a private notifier. Then create() calls onFinishInflate(), which inflates
 * the layout once and fires the notifier, so onViewChanged finds the children by id.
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

public final class InjectedPushRequestItemView extends PushRequestItemView implements HasViews, OnViewChangedListener {
	private boolean initialized;
	private final OnViewChangedNotifier viewInjector;

	public InjectedPushRequestItemView(Context context) {
		super(context);
		this.initialized = false;
		this.viewInjector = new OnViewChangedNotifier();
		this.setupInjection();
	}

	public static PushRequestItemView create(Context context) {
		InjectedPushRequestItemView view = new InjectedPushRequestItemView(context);
		view.onFinishInflate();
		return view;
	}

	private void setupInjection() {
		// The swap is temporary, so registration goes to viewInjector and the prior notifier is
		// restored.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		return this.findViewById(id);
	}

	public void onViewChanged(HasViews hasViews) {
		this.statusColor = hasViews.internalFindViewById(R.id.ticketStatusColor);
		this.workstoreNameText = hasViews.internalFindViewById(R.id.ticketWorkstore);
		this.ticketNumberText = hasViews.internalFindViewById(R.id.ticketNumber);
		this.detailButton = hasViews.internalFindViewById(R.id.pushRequestWorkstoreDetail);
	}

	public void onFinishInflate() {
		// The flag makes inflation happen once, even if onFinishInflate runs again through the
		// framework.
		if(!this.initialized) {
			this.initialized = true;
			inflate(this.getContext(), R.layout.fragment_pushrequest_item, this);
			this.viewInjector.notifyViewChanged(this);
		}

		super.onFinishInflate();
	}
}
