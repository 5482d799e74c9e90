package hk.org.ha.pharmacymob.vo;

import android.graphics.drawable.Drawable;

/**
 * One drawer row. icon may be null when no drawable of that name exists.
 */
public class DrawerItem
{
	private String title;
	private Drawable icon;
	
	public DrawerItem(String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
	}
	
	public String getTitle() {
		return title;
	}
	public Drawable getIcon() {
		return icon;
	}
}
