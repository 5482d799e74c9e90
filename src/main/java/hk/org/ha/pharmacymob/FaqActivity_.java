package hk.org.ha.pharmacymob;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class FaqActivity_ extends FaqActivity
  implements d.a.a.c.a_2, d.a.a.c.b_2
{

  private final d.a.a.c.c_2 onViewChangedNotifier_ = new d.a.a.c.c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    d.a.a.c.c_2 previousNotifier = d.a.a.c.c_2.a(onViewChangedNotifier_);
    // Runs before super.onCreate, so receiverProvider and sessionState are set before any
    // base-class code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // previousNotifier is passed back only after super.onCreate has finished.
    d.a.a.c.c_2.a(previousNotifier);
    // The content view is set last; setupActionBar is then reached through a(hasViews), not called
    // directly.
    setContentView(R.layout.activity_faq);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.a((d.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.a((d.a.a.c.a_2) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.a((d.a.a.c.a_2) this);
  }

  private void init_(Bundle savedInstanceState) {
    AppManager.getInstance(this);
    receiverProvider = PushNotificationManager.getInstance(this);
    sessionState = WorkstoreHistoryManager.getInstance(this);
    d.a.a.c.c_2.a((d.a.a.c.b_2) this);
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home/up finishes this screen instead of navigating to a parent activity.
    switch (item.getItemId()) {
      case android.R.id.home:
        close();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void a(d.a.a.c.a_2 hasViews) {
    setupActionBar();
  }

}
