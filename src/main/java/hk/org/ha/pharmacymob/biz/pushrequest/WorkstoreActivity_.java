/*
 * Gives WorkstoreActivity its notification and session managers and its ticket extras, then binds
 * the ticket field and calls setupUi once the layout is set. onCreate reads the extras and
 * services first, runs the parent onCreate under this activity's notifier, restores the previous
 * notifier, and sets the layout last, which fires onViewChanged. The home button ends the screen
 * with a result, as back does.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class WorkstoreActivity_ extends WorkstoreActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means the ticket and receiverFactory are in place before setupUi
        // reads them.
        setContentView(R.layout.activity_workstore);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        sessionManager = WorkstoreHistoryManager.getInstance(this);
        // Extras are read before the layout, so setupUi sees the ticket values.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listener, so a later call rebinds the field and
        // runs setupUi again.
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes the ticket fields, but the displayed text and fragment stay as
        // they are.
        loadExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before setupUi, which writes the formatted ticket into it.
        ticketNumField = hasViews.internalFindViewById(R.id.ticketNumViewOnlyEditText);
        setupUi();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                {
                    // Home reports RESULT_OK and closes, like back.
                    finishWithResult();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            // Without extras both ticket fields stay null.
            return ;
        }
        if (extras_.containsKey("ticketPrefix")) {
            ticketPrefix = extras_.getString("ticketPrefix");
        }
        if (extras_.containsKey("ticketNum")) {
            // Read with getSerializable and cast to Integer, so the stored value comes back boxed.
            ticketNum = ((Integer) extras_.getSerializable("ticketNum"));
        }
    }

}
