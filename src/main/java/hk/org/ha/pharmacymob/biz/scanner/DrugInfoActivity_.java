/*
 * Subclass that wires up DrugInfoActivity. onCreate injects helpers and the highlight drawable
 * before super.onCreate, then sets the layout. Setting the layout notifies this listener, which
 * binds drugInfoLinearLayout and calls initialize. The global OnViewChangedNotifier is swapped to
 * this instance's notifier while dependencies are set up, so the registration in init_ lands
 * there, and the previous notifier is restored afterwards. The home action finishes with a result.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.common.SpeechManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class DrugInfoActivity_
    extends DrugInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier in use, which is restored after super.onCreate so
        // other screens are not left with this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Fields are filled before super.onCreate so they are ready when lifecycle code runs.
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap has ended; viewHelper still holds this listener and so
        // calls onViewChanged.
        setContentView(R.layout.activity_drug_info);
    }

    /**
     * Every setContentView variant ends in onViewChanged(provider) below. That method binds
     * drugInfoLinearLayout and then runs initialize, which needs the layout, so initialize must
     * not run earlier.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this instance to the notifier swapped in by onCreate, which is viewHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    private void initDependencies(Bundle savedInstanceState) {
        init_(savedInstanceState);
        injectDependencies_(savedInstanceState);
    }

    private void injectDependencies_(Bundle savedInstanceState) {
        highlightBackground = ContextCompat.getDrawable(this, R.drawable.tts_item_pressed);
        densityHelper = AppManager.getInstance(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        workstoreHistory = WorkstoreHistoryManager.getInstance(this);
        voicePlaybackHelper = SpeechManager.getInstance(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // The layout is bound before initialize, which fills it.
        drugInfoLinearLayout = provider.internalFindViewById(R.id.drugInfoLinearLayout);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here, by finishing with RESULT_OK; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
