/*
 * Feeds a list of InfoLink entries to a list view: setLinks swaps in a new list and asks the view
 * to redraw, and getView reuses the recycled row when one is handed in, or else creates a new one,
 * then binds it to the entry at that position. The context field must be set before the first
 * getView creates a row.
 */
package hk.org.ha.pharmacymob.infolink;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hk.org.ha.pharmacymob.vo.InfoLink;

import java.util.ArrayList;
import java.util.List;

public class InfoLinkAdapter extends BaseAdapter {
    Context context;
    List<InfoLink> links = new ArrayList<InfoLink>();
    
    public void setLinks(List<InfoLink> links) {
        this.links = links;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public InfoLink getItem(int i) {
        return links.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InfoLinkItemView itemView;

        if (view == null) {
            itemView = InfoLinkItemBoundView.create
                    (context);
        } else {
            itemView = (InfoLinkItemView) view;
        }

        itemView.bind(getItem(i));

        return itemView;
    }



}
