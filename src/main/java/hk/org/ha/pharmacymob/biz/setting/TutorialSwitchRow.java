/*
 * A SettingSwitchRow that inflates its own layout and wires the switch in code, through an
 * AndroidAnnotations notifier. The constructor registers the row with a private notifier. The
 * create factory then calls onFinishInflate directly, and that method inflates the layout and
 * fires the notifier. onViewChanged then stores the switch and makes every check change save the
 * setting.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;

public final class TutorialSwitchRow extends SettingSwitchRow implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public TutorialSwitchRow(Context context) {
        super(context);
        setupInjection();
    }

    /**
     * Rows built in code get no inflation callback, so the factory calls onFinishInflate itself to
     * load the layout.
     */
    public static SettingSwitchRow create(Context context) {
        TutorialSwitchRow row = new TutorialSwitchRow(context);
        row.onFinishInflate();
        return row;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void setupInjection() {
        // Installs the private notifier, registers with it, then restores the previous one, so
        // other views are not affected.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toggle = hasViews.internalFindViewById(R.id.tutorialSwitch);
        // If the layout has no tutorialSwitch, toggle stays null and no listener is attached.
        if (toggle != null)
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveSetting();
                }
            });

    }

    @Override
    public void onFinishInflate() {
        // The flag makes the layout load only once, even if onFinishInflate is called again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.activity_tutorial_pages_item, this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
