/*
 * Provides a single process-wide FontCache, so typefaces loaded from the assets are shared by
 * every caller for the life of the process. The context argument is used only on the first call
 * and is not kept.
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FontManager extends FontCache {

    private static FontManager instance;

    private FontManager(Context appContext) {
    }

    // lazily creates the application-wide instance without an active view notifier
    public static FontManager getInstance(Context appContext) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new FontManager(appContext.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
    }
}
