/*
 * Makes an InfoLinkItemView that inflates its own row layout and finds its text view. The
 * constructor registers this view with its private notifier, which is current only for that
 * registration. onFinishInflate then inflates the layout once, guarded by initialized, and fires
 * the notifier so onViewChanged assigns nameView. create calls onFinishInflate itself, since a
 * view built in code gets no such call from an inflater.
 */
package hk.org.ha.pharmacymob.infolink;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;

public final class InfoLinkItemBoundView extends InfoLinkItemView implements HasViews, OnViewChangedListener {
  private boolean initialized = false;
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  public InfoLinkItemBoundView(Context context) {
    super(context);
    initBinder();
  }

  /**
   * Creates the view and inflates its layout right away.
   */
  public static InfoLinkItemView create(Context context) {
    InfoLinkItemBoundView view = new InfoLinkItemBoundView(context);
    view.onFinishInflate();
    return view;
  }

  private void initBinder() {
    // The previous notifier is restored right after registering, so only this view is bound to
    // viewBinder.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewBinder);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previous);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override public void onViewChanged(HasViews finder) {
    nameView = finder.internalFindViewById(R.id.infoLinkText);
  }

  @Override public void onFinishInflate() {
    if (!initialized) {
      initialized = true;
      // Inflating with this as root adds the layout's views as children of this LinearLayout, so
      // the findViewById in onViewChanged can reach them.
      inflate(getContext(), R.layout.fragment_infolink_item, this);
      viewBinder.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
