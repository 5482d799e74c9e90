/*
 * Wires RelatedVideoListActivity. Before super.onCreate it registers with this instance's notifier
 * and fetches the notification, session and connection helpers. It also creates a
 * DrugVideoListAdapter bound to this activity. Setting the layout then triggers onViewChanged,
 * which finds the ListView, routes row taps to playVideo and calls setUpViews. The home item
 * finishes the screen through closeScreen.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.vo.DrugVideo;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class RelatedVideoListActivity_
    extends RelatedVideoListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        session = WorkstoreHistoryManager.getInstance(this);
        dialogHelper = ConnectionHelper.getInstance(this);
        // This activity becomes the adapter's context, which getView needs to build new rows.
        adapter = DrugVideoListAdapter.create(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        listView=views.internalFindViewById(R.id.relatedVideoListView);
        if (listView!= null) {
            // The tapped item is read back from the ListView's own adapter, so it is the same
            // DrugVideo that the row displays.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RelatedVideoListActivity_.this.playVideo(((DrugVideo) parent.getAdapter().getItem(position)));
                }
            });
        }
        // Called last, so listView is assigned before setUpViews attaches the adapter.
        this.setUpViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration and super.onCreate happen while this instance's notifier is current; the
        // previous notifier is then restored.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_related_video_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button finishes the screen through closeScreen.
                RelatedVideoListActivity_.this.closeScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

}
