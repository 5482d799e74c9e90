/*
 * Wires WorkstoreDetailActivity to its layout and services. onCreate injects the singletons and
 * reads the workstore from the intent. Then setContentView triggers onViewChanged, which finds the
 * views, sets the map click handlers and calls setupContent. The order matters: setupContent reads
 * workstore and the view fields, so both must be in place before the content view is set. The
 * action bar's Up button closes the screen through navigateUp.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class WorkstoreDetailActivity_ extends WorkstoreDetailActivity
    implements OnViewChangedListener, HasViews
{

    /**
     * Holds this activity as a view-changed listener and calls it back each time a content view is
     * set.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private void initInjections(Bundle bundle)
    {
        // Registers with whichever notifier is current, which onCreate has just swapped to
        // viewHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        AppManager.getInstance(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        sessionRepository = WorkstoreHistoryManager.getInstance(this);
        // Reads the workstore before any content view exists, so setupContent finds it.
        loadWorkstoreFromIntent();
    }

    private void loadWorkstoreFromIntent()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            // Without the workstore extra, the field keeps its previous value.
            if(bundle.containsKey("workstore"))
                workstore = (Workstore)bundle.getSerializable("workstore");
        }
    }

    public <T extends View> T internalFindViewById(int i)
    {
        // The generic return type lets onViewChanged assign to ImageView and TextView fields
        // without casts.
        return findViewById(i);
    }

    public void onViewChanged(HasViews viewfinder)
    {
        imageView = viewfinder.internalFindViewById(R.id.workstoreImageView);
        nameView = viewfinder.internalFindViewById(R.id.workstoreName);
        addressView = viewfinder.internalFindViewById(R.id.workstoreAddress);
        serviceHourView = viewfinder.internalFindViewById(R.id.workstoreServiceHour);
        remarkView = viewfinder.internalFindViewById(R.id.workstoreRemark);
        // Both the address icon and the address text open the map. Either may be missing from the
        // layout, hence the null checks.
        View view = viewfinder.internalFindViewById(R.id.workstoreAddressIcon);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view1)
                {
                    openMap(view1);
                }
            });
        TextView textview = addressView;
        if(textview != null)
            textview.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    openMap(view);
                }
            });
        // Runs last, once every view field is bound.
        setupContent();
    }

    public void onCreate(Bundle bundle)
    {
        // viewHelper is made current only for injection and super.onCreate, then the previous
        // notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initInjections(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which runs onViewChanged and so
        // setupContent.
        setContentView(R.layout.activity_workstore_detail);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        if(menuitem.getItemId() == android.R.id.home)
        {
            // Up simply finishes this activity.
            navigateUp();
            return true;
        } else
        {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    public void setContentView(int i)
    {
        super.setContentView(i);
        viewHelper.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewHelper.notifyViewChanged(this);
    }

    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // Keeps the workstore field in step with the new intent; the views are filled only when
        // setupContent runs.
        loadWorkstoreFromIntent();
    }
}
