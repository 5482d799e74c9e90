/*
 * Supplies InstructionsOnLabelActivity with its helpers and views. onCreate makes this instance's
 * OnViewChangedNotifier current, fills the helper fields and runs the superclass onCreate. It then
 * restores the previous notifier and sets the content view. Each setContentView overload fires the
 * notifier, and its onViewChanged callback looks up the label layout and calls initialize. The
 * home item in the action bar ends the screen through finishWithResult.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.FontManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.common.SpeechManager;
import hk.org.ha.pharmacymob.common.TutorialManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

public final class InstructionsOnLabelActivity_
    extends InstructionsOnLabelActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * registerOnViewChangedListener adds this activity to whichever notifier is current, which
     * onCreate has just made viewInjector. The highlight drawable and the helper singletons are
     * fetched here so they exist before initialize runs.
     */
    private void initDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        highlightBackground = ContextCompat.getDrawable(this, R.drawable.tts_item_pressed);
        densityHelper = AppManager.getInstance(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        workstoreHistory = WorkstoreHistoryManager.getInstance(this);
        voicePlaybackHelper = SpeechManager.getInstance(this);
        fontHelper = FontManager.getInstance(this);
        tutorialOverlay = TutorialManager.getInstance(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // initialize runs only after prescriptionLinearLayout is assigned.
        prescriptionLinearLayout=views.internalFindViewById(R.id.instructionsOnLabelLayout);
        this.initialize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps both the registration and super.onCreate. Restoring the previous notifier
        // afterwards leaves it current again for whatever else uses it.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Called last, so the view lookup and initialize see every field set above.
        setContentView(R.layout.activity_instructions_on_label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; any other item falls through to the platform
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Notifying after super means the layout is already inflated when onViewChanged looks up its
     * views.
     */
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
