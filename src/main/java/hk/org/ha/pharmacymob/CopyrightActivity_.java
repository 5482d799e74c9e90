package hk.org.ha.pharmacymob;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class CopyrightActivity_ extends CopyrightActivity
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

  private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // While init_ runs, this activity's own notifier is the static current one, so the listener
    // registration in init_ lands on it. The previous notifier is restored once super.onCreate
    // returns.
    org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The content view is set last; setupActionBar is then reached through onViewChanged(hasViews), not called
    // directly.
    setContentView(R.layout.activity_copyright);
  }

  /**
   * All three overloads notify after the view exists, so each content-view change reruns
   * setupActionBar and replaces the receiver.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  private void init_(Bundle savedInstanceState) {
    // Called only for its effect; the result is discarded.
    AppManager.getInstance(this);
    receiverProvider = PushNotificationManager.getInstance(this);
    // Needs to be assigned before onResume reads sessionState.
    sessionState = WorkstoreHistoryManager.getInstance(this);
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Gives the library id lookups in this activity's own views.
    return findViewById(id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up button that setupActionBar enables; anything else goes to the default handler.
      case android.R.id.home:
        close();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
    setupActionBar();
  }

}
