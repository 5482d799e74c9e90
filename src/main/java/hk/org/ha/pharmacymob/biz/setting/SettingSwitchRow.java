/*
 * A row that binds one boolean shared preference to a switch; the first value of the pair is the
 * key and the second is the switch text.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.Switch;

public class SettingSwitchRow extends LinearLayout {
    private Context context;
    private Pair<String, String> item;
    /**
     * Assigned by a subclass once the layout is inflated; it must be set before bindItem or
     * saveSetting runs.
     */
    Switch toggle;

    public SettingSwitchRow(Context context) {
        super(context);
        this.context = context;
    }

    public void saveSetting() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(item.first, toggle.isChecked()).apply();
    }

    public void bindItem(Pair<String, String> item) {
        // Stored before setChecked, so a change listener fired by that call writes back under this
        // item's key the value that was just read.
        this.item = item;
        // An unsaved key shows as on.
        boolean isChecked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(item.first, true);
        toggle.setChecked(isChecked);
        toggle.setText(item.second);
    }
}
