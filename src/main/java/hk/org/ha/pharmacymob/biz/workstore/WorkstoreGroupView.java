/*
 * Builds the group heading view in code instead of from XML. The constructor registers the view
 * with its own binder. create then calls onFinishInflate, which inflates fragment_workstore_group
 * into this view and fires binder so that onViewChanged assigns titleText. Instances should come
 * from create, since a bare constructor leaves titleText null and setTabTitle would fail.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.view.View;

import hk.org.ha.pharmacymob.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkstoreGroupView extends WorkstoreGroupTitleView implements HasViews, OnViewChangedListener {

  private boolean initialized=false;
  private final OnViewChangedNotifier binder=new OnViewChangedNotifier();

  public WorkstoreGroupView(android.content.Context context) {
    super(context);
    bindLayout();
  }

  public static WorkstoreGroupTitleView create(android.content.Context context) {
    WorkstoreGroupView v=new WorkstoreGroupView(context);
    v.onFinishInflate();
    return v;
  }

  private void bindLayout() {
    // Making binder current only for the registration sends this listener to binder alone; the
    // previous notifier is then restored.
    OnViewChangedNotifier prevInjector=OnViewChangedNotifier.replaceNotifier(binder);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(prevInjector);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    titleText=finder.internalFindViewById(R.id.workstoreGroupText);
  }

  @Override
  public void onFinishInflate() {
    // The flag keeps the inflation and binding to one run, even when onFinishInflate is called by
    // both create and the framework.
    if(!initialized) {
      initialized=true;
      android.widget.LinearLayout.inflate(getContext(), R.layout.fragment_workstore_group, this);
      binder.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
