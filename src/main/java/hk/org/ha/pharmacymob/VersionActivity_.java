/*
 * Extends VersionActivity with an injection step. onCreate installs this instance's notifier,
 * obtains the shared managers, runs the base onCreate, restores the previous notifier and then
 * sets the layout. Every setContentView overload notifies the injector. The injector calls
 * onViewChanged, which looks up the version and host text views and then calls setUpViews, so
 * those fields are filled only once a layout is set. The Home action calls closeActivity and
 * returns true, so the base handler never sees it.
 */
package hk.org.ha.pharmacymob;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.org.ha.pharmacymob.common.PushNotificationManager;

/**
 * Subclass that the settings screen starts by its class name, VersionActivity_.
 * It assigns managers and view fields before the base activity needs them.
 */
public final class VersionActivity_ extends VersionActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
  private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

  private void initInjection(final Bundle savedInstanceState) {
    // Registers with whatever notifier is current, which is why onCreate must install injector
    // before calling this method.
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    hk.org.ha.pharmacymob.common.AppManager.getInstance(this);
    receiverFactory = PushNotificationManager.getInstance(this);
    workstoreHistory = hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager.getInstance(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int resId) {
    return findViewById(resId);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
    // The finder is this activity, so lookups search the layout just set. setUpViews runs only
    // after both view fields are assigned.
    versionNameView = finder.internalFindViewById(R.id.versionNumber);
    hostNameView = finder.internalFindViewById(R.id.hostName);
    setUpViews();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // initInjection runs before super.onCreate so receiverFactory and workstoreHistory are already
    // assigned when the base onCreate runs. The value returned here is passed back afterward.
    final org.androidannotations.api.view.OnViewChangedNotifier previousViewInjector = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
    initInjection(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    // Runs after the previous notifier is restored. onViewChanged still fires because
    // setContentView notifies the injector instance field directly.
    setContentView(R.layout.activity_version);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home: {
      closeActivity();
      return true;
    }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setContentView(final int layoutResID) {
    super.setContentView(layoutResID);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(final View view) {
    super.setContentView(view);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(final View view, final ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injector.notifyViewChanged(this);
  }
}
