/*
 * Subclass that injects TutorialPagesActivity's dependencies, including a new list adapter, binds
 * its list view and runs initialize once the layout is set. onCreate swaps in its own notifier,
 * injects, runs the parent onCreate, restores the old notifier and then sets the layout. The
 * setContentView overrides notify this class, and onViewChanged then finds the list and calls
 * initialize.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialPagesActivity_ extends TutorialPagesActivity implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private void injectDependencies(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        AppManager.getInstance(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        sessionStatus = WorkstoreHistoryManager.getInstance(this);
        // The adapter is created here, before any view exists, so that initialize can attach it to
        // the list.
        pagesAdapter = ConfiguredSettingListAdapter.create(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before initialize, which sets the adapter on this list.
        listView = hasViews.internalFindViewById(R.id.tutorialListView);
        initialize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_tutorial_pages);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow closes the page through closePage, which sets no result.
            closePage();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each overload notifies after setting the content, so whichever one is used, the list is
     * looked up and initialize runs.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

}
