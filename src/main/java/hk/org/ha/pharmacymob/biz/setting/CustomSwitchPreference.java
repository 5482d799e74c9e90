/*
 * Provides a switch preference whose switch shows localized on and off text and whose taps go to a
 * caller-supplied SwitchCallback. Each time the row is bound, onBindView searches the row's views
 * for its first Switch, sets that Switch's labels and routes its clicks to onSwitchToggled. A tap
 * on the row itself reaches onPreferenceClicked through onClick. The callback from setListener is
 * read at click time, so it may be set before or after binding.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import hk.org.ha.pharmacymob.R;

public class CustomSwitchPreference extends SwitchPreference {

    public interface SwitchCallback {

        void onPreferenceClicked();

        void onSwitchToggled(Switch s, boolean checked);

    }

    private Context context;
    /**
     * Stays null until setListener is called; until then, both click paths do nothing.
     */
    private SwitchCallback listener = null;

    public CustomSwitchPreference(Context context) {
        super(context);
        this.context = context;
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    // Depth-first search for the first Switch inside the bound view hierarchy
    private Switch findSwitch(View v) {
        Switch mSwitch = null;
        if ((v instanceof Switch)) {
            mSwitch = (Switch) v;
        } else if ((v instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) v;

            // A child group is searched fully before later siblings are looked at; null comes back
            // if no Switch exists anywhere below v.
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                View childs = viewGroup.getChildAt(j);
                if ((childs instanceof ViewGroup)) {
                    mSwitch = findSwitch(childs);
                    if (mSwitch != null) {
                        return mSwitch;
                    }
                }
                if ((childs instanceof Switch)) {
                    mSwitch = (Switch) childs;
                    return mSwitch;
                }
            }
        }
        return mSwitch;
    }

    public void setListener(SwitchCallback callback) {
        this.listener = callback;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Switch mSwitch = findSwitch(view);
        if ((mSwitch != null)) {
            mSwitch.setTextOn(context.getResources().getString(R.string.on));
            mSwitch.setTextOff(context.getResources().getString(R.string.off));
            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Click listeners run after the Switch has toggled itself, so isChecked
                        // here is already the new state.
                        listener.onSwitchToggled((Switch) view, ((Switch) view).isChecked());
                    }
                }
            });
        }
    }

    @Override
    protected void onClick() {
        if (listener != null) {
            listener.onPreferenceClicked();
        }
    }

}
