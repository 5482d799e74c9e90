package hk.org.ha.pharmacymob;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.org.ha.pharmacymob.common.PushNotificationManager;

/**
 * Subclass reached through IntentFactory, which appends an underscore to VersionActivity's name.
 * It assigns managers and view fields before the base activity needs them.
 */
public final class VersionActivity_ extends VersionActivity
    implements d.a.a.c.a_2, d.a.a.c.b_2 {
  private final d.a.a.c.c_2 injector = new d.a.a.c.c_2();

  private void initInjection(final Bundle savedInstanceState) {
    d.a.a.c.c_2.a((d.a.a.c.b_2) this);
    hk.org.ha.pharmacymob.common.AppManager.getInstance(this);
    receiverFactory = PushNotificationManager.getInstance(this);
    agreementManager = hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager.getInstance(this);
  }

  @Override
  public <T extends View> T a(int resId) {
    return (T) findViewById(resId);
  }

  @Override
  public void a(d.a.a.c.a_2 finder) {
    // Runs after every setContentView overload. Both view fields are assigned before setUpViews is
    // called.
    versionNameView = (TextView) finder.a(R.id.versionNumber);
    hostNameView = (TextView) finder.a(R.id.hostName);
    setUpViews();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // initInjection runs before super.onCreate so receiverFactory and agreementManager are already
    // assigned when the base onCreate runs. The value returned here is passed back afterward.
    final d.a.a.c.c_2 previousViewInjector = d.a.a.c.c_2.a(injector);
    initInjection(savedInstanceState);
    super.onCreate(savedInstanceState);
    d.a.a.c.c_2.a(previousViewInjector);
    // setContentView is overridden below, so inflating this layout also binds the view fields and
    // calls setUpViews.
    setContentView(R.layout.activity_version);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home: {
      // The action bar home button closes this screen and reports the event as handled.
      closeActivity();
      return true;
    }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setContentView(final int layoutResID) {
    super.setContentView(layoutResID);
    injector.a((d.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(final View view) {
    super.setContentView(view);
    injector.a((d.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(final View view, final ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injector.a((d.a.a.c.a_2) this);
  }
}
