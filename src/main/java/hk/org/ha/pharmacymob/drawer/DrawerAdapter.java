/*
 * Supplies the navigation drawer's rows from two parallel resource arrays, nav_titles and
 * nav_icons, which loadItems turns into DrawerItem objects. Each icon name is resolved to a
 * drawable in the app's package. getView binds an item to a reused or newly inflated row and hides
 * the row for the last title. The context field must be set, as the factory does, before loadItems
 * runs, and loadItems must run before getView, which reads titles.
 */
package hk.org.ha.pharmacymob.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hk.org.ha.pharmacymob.Empty;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.vo.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {
	
	Context context;
    	
    String[] titles;    
    String[] icons;
    
    List<DrawerItem> items = new ArrayList<DrawerItem>();
    
    public Drawable loadIcon(String icon) {
    	// Resolves the drawable by name in the package of the app's classes
    	String packageName = Empty.class.getPackage().getName();
    	
    	// getIdentifier returns 0 when no drawable of that name exists, and in that case the item
    	// gets a null icon.
    	int iconId = context.getResources().getIdentifier(icon, "drawable", packageName);
    	if(iconId != 0) {
            return context.getResources().getDrawable(iconId);
        }
    	else
    		return null;
    }
    
    public void loadItems() {
    	// Loading only while the list is empty means repeated calls add no duplicate items.
    	if(items.isEmpty()) {
        	titles = context.getResources().getStringArray(R.array.nav_titles);
	    	icons = context.getResources().getStringArray(R.array.nav_icons);
	    	for(int i = 0; i < titles.length; i++) {
	    		items.add(new DrawerItem(titles[i], loadIcon(icons[i])));
	    	}    		
    	}
    }
    
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DrawerItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DrawerItemView drawerItemView;
		if (view == null) {
			drawerItemView = DrawerItemInflated.create(context);
		} else {
			drawerItemView = (DrawerItemView) view;
		}
        
		drawerItemView.bind(getItem(position));
	    // hide the last item
	    if(position == titles.length - 1) {
	    	drawerItemView.setVisibility(View.GONE);
	    } else {
	    	drawerItemView.setVisibility(View.VISIBLE);
	    }
		return drawerItemView;
	}
}
