/*
 * Prepares RelatedVideoActivity. Before super.onCreate it registers with this instance's notifier,
 * fetches the push-notification and session helpers, and reads the DrugVideo extra. Setting the
 * layout then triggers onViewChanged, which finds the VideoView and calls setUpVideo. setIntent
 * reads the extra again, so a replaced intent updates drugVideo. The home item closes the screen
 * with RESULT_OK.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.vo.DrugVideo;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class RelatedVideoActivity_
    extends RelatedVideoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // creates the shared instance; the result is not kept
        AppManager.getInstance(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        session = WorkstoreHistoryManager.getInstance(this);

        // Read here, before the layout is set, so drugVideo is ready when setUpVideo runs.
        this.loadDrugVideo();
    }

    /**
     * Leaves drugVideo unchanged when there are no extras or no "relatedVideo" key. A replacement
     * intent without the key therefore keeps the previous video.
     */
    private void loadDrugVideo() {
        Bundle bundle_ = this.getIntent().getExtras();
        if (bundle_!= null) {
            if (bundle_.containsKey("relatedVideo")) {
                this.drugVideo = ((DrugVideo) bundle_.getSerializable("relatedVideo"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        videoView=views.internalFindViewById(R.id.relatedVideoVideoView);
        // setUpVideo calls drugVideo.getUrl, so the "relatedVideo" extra must have been present
        // when onCreate ran.
        this.setUpVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration and super.onCreate happen while this instance's notifier is current; the
        // previous notifier is then put back.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Set last, so the VideoView lookup happens after every field above is filled.
        setContentView(R.layout.activity_related_video);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeWithResult();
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

    /**
     * Only the drugVideo field changes here. The VideoView is loaded only by setUpVideo.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        this.loadDrugVideo();
    }

}
