/*
 * Builds a DrawerAdapter whose package-visible context is set from the given one. The constructor
 * is private, so create() is the way to obtain one.
 */
package hk.org.ha.pharmacymob.drawer;

import android.content.Context;

public final class DrawerAdapterFactory extends DrawerAdapter {
	private Context rootContext;
	
	private DrawerAdapterFactory(Context context) {
		rootContext = context;
		bindContext();
	}
	
	public static DrawerAdapterFactory create(Context context) {
		return new DrawerAdapterFactory(context);
	}
	
	private void bindContext() {
		this.context = rootContext;
	}
}
