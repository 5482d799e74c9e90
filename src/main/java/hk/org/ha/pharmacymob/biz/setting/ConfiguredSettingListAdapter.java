/*
 * Builds a SettingListAdapter whose inherited context field is filled in, so getView can create
 * new rows; instances come only from the static create factory.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.content.Context;

public final class ConfiguredSettingListAdapter extends SettingListAdapter {

    private Context rootContext;

    private ConfiguredSettingListAdapter(Context context) {
        super();
        this.rootContext = context;
        bindContext();
    }

    public static ConfiguredSettingListAdapter create(Context context) {
        return new ConfiguredSettingListAdapter(context);
    }

    /**
     * Copies the constructor's context into the package-visible field the parent adapter reads in
     * getView.
     */
    private void bindContext() {
        this.context = rootContext;
    }

}
