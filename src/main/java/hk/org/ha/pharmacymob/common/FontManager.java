package hk.org.ha.pharmacymob.common;

import android.content.Context;

import d.a.a.c.c_2;

public final class FontManager extends FontCache {

    private static FontManager instance;

    /**
     * The context is not kept.
     */
    private FontManager(Context appContext) {
    }

    // lazily creates the application-wide instance without an active view notifier
    public static FontManager getInstance(Context appContext) {
        if (instance == null) {
            c_2 previousNotifier = c_2.a((c_2) null);
            // Later calls return this instance and ignore their context argument.
            instance = new FontManager(appContext.getApplicationContext());
            instance.init();
            c_2.a(previousNotifier);
        }
        return instance;
    }

    private void init() {
    }
}
