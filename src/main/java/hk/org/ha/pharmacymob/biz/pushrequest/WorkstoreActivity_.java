package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.PushNotificationManager_;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager_;

/**
 * Binds the ticket field and services and reads the ticket extras for the base class.
 */
public final class WorkstoreActivity_ extends WorkstoreActivity
    implements d.a.a.c.a_2, d.a.a.c.b_2
{

    private final d.a.a.c.c_2 onViewChangedNotifier_ = new d.a.a.c.c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        d.a.a.c.c_2 previousNotifier = d.a.a.c.c_2.a(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so receiverFactory, sessionManager and the ticket
        // extras are set before setupUi runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        d.a.a.c.c_2.a(previousNotifier);
        setContentView(R.layout.activity_workstore);
    }

    private void init_(Bundle savedInstanceState) {
        d.a.a.c.c_2.a((d.a.a.c.b_2) this);
        receiverFactory = PushNotificationManager_.getInstance_(this);
        sessionManager = WorkstoreHistoryManager_.getInstance_(this);
        loadExtras();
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the ticket extras, but the field and fragment keep the values from
        // the first setupUi.
        loadExtras();
    }

    /**
     * The ticket field is bound before setupUi, which writes the ticket into it.
     */
    @Override
    public void a(d.a.a.c.a_2 hasViews) {
        ticketNumField = ((EditText) hasViews.a(R.id.ticketNumViewOnlyEditText));
        setupUi();
    }

    @Override
    public <T extends View> T a(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes with RESULT_OK, just as Back does.
            case android.R.id.home:
                {
                    finishWithResult();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return ;
        }
        // A missing key leaves its field unchanged. ticketNum is read with getSerializable and
        // cast, so the extra must hold an Integer.
        if (extras_.containsKey("ticketPrefix")) {
            ticketPrefix = extras_.getString("ticketPrefix");
        }
        if (extras_.containsKey("ticketNum")) {
            ticketNum = ((Integer) extras_.getSerializable("ticketNum"));
        }
    }

}
