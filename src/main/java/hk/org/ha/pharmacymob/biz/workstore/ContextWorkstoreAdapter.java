/*
 * Supplies WorkstoreAdapter with an Android Context through the static create factory. The context
 * is copied into the inherited context field, which the adapter uses to build its row views.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.content.Context;

public final class ContextWorkstoreAdapter extends WorkstoreAdapter {
	private Context hostContext;

	private ContextWorkstoreAdapter(Context context) {
		super();
		hostContext = context;
		copyContext();
	}

	public static ContextWorkstoreAdapter create(Context context) {
		return new ContextWorkstoreAdapter(context);
	}

	private void copyContext() {
		this.context = this.hostContext;
	}
}
