/*
 * Builds a workstore row in code in the same way as the group view. The constructor registers the
 * view with binder. The first onFinishInflate inflates fragment_workstore_item into this view and
 * fires binder, so onViewChanged assigns titleText and detailButton. Rows should be made through
 * create, so both views exist before bind is called.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.view.View;

import hk.org.ha.pharmacymob.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkstoreItemViewImpl extends WorkstoreItemView implements HasViews, OnViewChangedListener {

  private boolean initialized=false;
  private final OnViewChangedNotifier binder=new OnViewChangedNotifier();

  public WorkstoreItemViewImpl(android.content.Context context) {
    super(context);
    setupBindings();
  }

  public static WorkstoreItemView create(android.content.Context context) {
    WorkstoreItemViewImpl v=new WorkstoreItemViewImpl(context);
    // Calling onFinishInflate here does the inflation and binding for a view made without XML.
    v.onFinishInflate();
    return v;
  }

  private void setupBindings() {
    OnViewChangedNotifier prevInjector=OnViewChangedNotifier.replaceNotifier(binder);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(prevInjector);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Searches this view and the children inflated into it.
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    titleText=finder.internalFindViewById(R.id.workstoreItemText);
    detailButton=finder.internalFindViewById(R.id.workstoreDetail);
  }

  @Override
  public void onFinishInflate() {
    // Guards against inflating the layout twice when onFinishInflate runs more than once.
    if(!initialized) {
      initialized=true;
      android.widget.LinearLayout.inflate(getContext(), R.layout.fragment_workstore_item, this);
      binder.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
