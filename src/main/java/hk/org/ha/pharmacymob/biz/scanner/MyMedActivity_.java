/*
 * Supplies MyMedActivity with its helpers and views. onCreate makes this instance's notifier
 * current while it registers itself and runs super.onCreate, then restores the previous notifier
 * and sets the activity_my_med layout. Setting that layout triggers onViewChanged, which finds the
 * three rows, attaches click listeners that call the matching handlers, and finally calls
 * setUpViews. The home item closes the screen with RESULT_OK through closeWithResult.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class MyMedActivity_
    extends MyMedActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so receiverFactory, session and videoPlayHelper are set before
     * setUpViews or onResume use them.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        session = WorkstoreHistoryManager.getInstance(this);
        // creates the shared instance; the result is not kept
        AppManager.getInstance(this);
        videoPlayHelper = ConnectionHelper.getInstance(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        drugInfoLayout=views.internalFindViewById(R.id.drugInfoLayout);
        relatedVideosLayout=views.internalFindViewById(R.id.relatedVideosLayout);
        // Kept in a local variable, since only the click listener needs it; setUpViews never
        // changes this row's visibility.
        View view_instructionsOnLabelLayout = views.internalFindViewById(R.id.instructionsOnLabelLayout);
        // Each listener is attached only when its view exists in the layout, so a missing row
        // leaves its handler unused instead of failing.
        if (drugInfoLayout!= null) {
            drugInfoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyMedActivity_.this.drugInfoLayoutClick(view);
                }
            });
        }
        if (view_instructionsOnLabelLayout!= null) {
            view_instructionsOnLabelLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyMedActivity_.this.instructionsOnLabelLayoutClick(view);
                }
            });
        }
        if (relatedVideosLayout!= null) {
            relatedVideosLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyMedActivity_.this.relatedVideosLayoutClick(view);
                }
            });
        }
        // Called last, so drugInfoLayout and relatedVideosLayout are assigned before setUpViews
        // changes their visibility.
        this.setUpViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This swap is the same as in the other scanner screens: this instance's notifier stays
        // current only while this activity registers and runs super.onCreate.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Set last. All three setContentView overloads run viewInjector.notifyViewChanged after super.
        setContentView(R.layout.activity_my_med);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button goes through closeWithResult so it also returns RESULT_OK.
                closeWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after super means the rows are inflated before onViewChanged looks them up.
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
