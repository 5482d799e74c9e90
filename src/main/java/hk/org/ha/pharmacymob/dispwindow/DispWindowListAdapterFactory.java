/*
 * Builds a DispWindowListAdapter whose package-visible context is set from the given one. Because
 * the constructor is private, create() is the way to obtain one.
 */
package hk.org.ha.pharmacymob.dispwindow;

import android.content.Context;

public final class DispWindowListAdapterFactory extends DispWindowListAdapter {
	private Context rootContext;
	
	private DispWindowListAdapterFactory(Context context) {
		rootContext = context;
		bindContext();
	}
	
	public static DispWindowListAdapterFactory create(Context context) {
		return new DispWindowListAdapterFactory(context);
	}
	
	private void bindContext() {
		this.context = rootContext;
	}
}
