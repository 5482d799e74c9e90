/*
 * Shows one drawer item's icon and title. A subclass fills the two views during inflation, and
 * they must exist before bind is called.
 */
package hk.org.ha.pharmacymob.drawer;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.vo.DrawerItem;

public class DrawerItemView extends LinearLayout {
	ImageView iconView;
	
	TextView titleView;
	
	public DrawerItemView(Context context) {
		super(context);
	}
	
	public void bind(DrawerItem item) {
		iconView.setImageDrawable(item.getIcon());
		titleView.setText(item.getTitle());
	}
}
