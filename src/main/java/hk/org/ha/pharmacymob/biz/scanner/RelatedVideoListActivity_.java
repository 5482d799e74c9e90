package hk.org.ha.pharmacymob.biz.scanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.vo.DrugVideo;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

/**
 * Fills the fields of RelatedVideoListActivity and wires item clicks.
 */
public final class RelatedVideoListActivity_
    extends RelatedVideoListActivity
    implements d.a.a.c.a_2, d.a.a.c.b_2
{

    private final d.a.a.c.c_2 viewInjector = new d.a.a.c.c_2();

    /**
     * All four fields are set before super.onCreate. setUpViews needs adapter and receiverFactory;
     * playVideo needs dialogHelper.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        d.a.a.c.c_2.a((d.a.a.c.b_2) this);
        receiverFactory = PushNotificationManager.getInstance(this);
        session = WorkstoreHistoryManager.getInstance(this);
        dialogHelper = ConnectionHelper.getInstance(this);
        // The adapter gets this activity as the context for building its rows.
        adapter = DrugVideoListAdapter.create(this);
    }

    @Override
    public <T extends View> T a(int id) {
        return ((T)(findViewById(id)));
    }

    @Override
    public void a(d.a.a.c.a_2 views) {
        listView=((ListView) views.a(R.id.relatedVideoListView));
        // A missing list skips only the listener. setUpViews calls listView.setAdapter without a
        // check.
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> view, View view2, int position, long id) {
                    // The item comes from the clicked list's own adapter, so position indexes the
                    // list given to setVideos.
                    RelatedVideoListActivity_.this.playVideo(((DrugVideo) view.getAdapter().getItem(position)));
                }
            });
        }
        this.setUpViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        d.a.a.c.c_2 previousViewInjector = d.a.a.c.c_2.a(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        d.a.a.c.c_2.a(previousViewInjector);
        setContentView(R.layout.activity_related_video_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes without a result.
                RelatedVideoListActivity_.this.closeScreen();
                return ret;
            default:
                ret = super.onOptionsItemSelected(item);
                return ret;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.a((d.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.a((d.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.a((d.a.a.c.a_2) this);
    }

}
