/*
 * Adapts a list of key and label pairs into recyclable switch rows for a list view.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingListAdapter extends BaseAdapter {

    Context context;
    /**
     * Each pair is a preference key and its label; the list starts empty, so the count is 0 until
     * setItems is called.
     */
    List<Pair<String, String>> items = new ArrayList<>();

    public void setItems(List<Pair<String, String>> items) {
        // A null list keeps the current items, but the view is still told to refresh.
        if (items != null)
            this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingSwitchRow row;
        // New rows need context to be set already; recycled views are assumed to be
        // SettingSwitchRow instances.
        if (convertView == null)
            row = TutorialSwitchRow.create(context);
        else
            row = (SettingSwitchRow) convertView;
        row.bindItem(getItem(position));
        return row;
    }
}
