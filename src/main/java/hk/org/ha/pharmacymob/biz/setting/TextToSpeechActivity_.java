/*
 * Subclass that wires TextToSpeechActivity to its dependencies and layout views. onCreate installs
 * its own OnViewChangedNotifier, fills the manager fields from their getInstance methods, runs the
 * parent onCreate, restores the previous notifier and then sets the layout. Each setContentView
 * override notifies this class, and onViewChanged then looks up the views, attaches the click and
 * checked-change listeners and finally calls initialize. The order matters: initialize uses the
 * receiver factory, the speech helper and the views, so all of them must be set before it runs.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.common.SpeechManager;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextToSpeechActivity_ extends TextToSpeechActivity implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private void injectDependencies(Bundle bundle) {
        // Registers with whichever notifier is current, which onCreate has just swapped to
        // viewChangedNotifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        AppManager.getInstance(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        sessionStatus = WorkstoreHistoryManager.getInstance(this);
        ttsLocaleHelper = SpeechManager.getInstance(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks that id, so each listener below is attached
        // only to a view that was found.
        ttsSwitch = hasViews.internalFindViewById(R.id.ttsSwitch);
        ttsVolumeOptionTextView = hasViews.internalFindViewById(R.id.ttsVolumeOptionTextView);
        ttsSpeedOptionTextView = hasViews.internalFindViewById(R.id.ttsSpeedOptionTextView);
        ttsLanguageOptionTextView = hasViews.internalFindViewById(R.id.ttsLanguageOptionTextView);
        ttsVolumeValueTextView = hasViews.internalFindViewById(R.id.ttsVolumeValueTextView);
        ttsSpeedValueTextView = hasViews.internalFindViewById(R.id.ttsSpeedValueTextView);
        ttsLanguageValueTextView = hasViews.internalFindViewById(R.id.ttsLanguageValueTextView);
        ttsVolumeLayout = hasViews.internalFindViewById(R.id.ttsVolumeLayout);
        ttsSpeedLayout = hasViews.internalFindViewById(R.id.ttsSpeedLayout);
        ttsLanguageLayout = hasViews.internalFindViewById(R.id.ttsLanguageLayout);
        if (ttsVolumeLayout!= null) {
            ttsVolumeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ttsVolumeLayoutClick(view);
                }
            });
        }
        if (ttsSpeedLayout!= null) {
            ttsSpeedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ttsSpeedLayoutClick(view);
                }
            });
        }
        if (ttsLanguageLayout!= null) {
            ttsLanguageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ttsLanguageLayoutClick(view);
                }
            });
        }
        if (ttsSwitch!= null) {
            // Attached before initialize runs, so the setChecked call there goes through ttsSwitch
            // whenever it changes the state.
            ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ttsSwitch();
                }
            });
        }
        // Runs last, after every view field is set and every listener is attached.
        initialize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        injectDependencies(savedInstanceState);
        // The fields injected above are already in place when the parent's onCreate runs; the
        // previous notifier is restored right afterwards.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which calls notifyViewChanged and so leads to
        // onViewChanged and initialize.
        setContentView(R.layout.activity_text_to_speech);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action-bar up arrow, enabled in initialize, closes the screen with RESULT_OK.
        case android.R.id.home:
            finishWithResult();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * All three overloads notify after setting the content, so whichever form is used, the views
     * get bound and initialize runs.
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
