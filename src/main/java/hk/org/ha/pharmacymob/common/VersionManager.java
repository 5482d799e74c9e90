package hk.org.ha.pharmacymob.common;

import android.content.Context;

import d.a.a.c.c_2;

/**
 * One process-wide instance, created without locking.
 */
public final class VersionManager extends VersionComparator {

    private static VersionManager Instance;

    private VersionManager(Context context) {

    }

    private void init() {

    }

    public static VersionManager getInstance(Context context) {
        if (Instance == null) {
            c_2 injector = c_2.a((c_2) null);

            // The constructor ignores the context, so none is retained.
            Instance = new VersionManager(context.getApplicationContext());
            Instance.init();

            c_2.a(injector);
        }

        return Instance;
    }
}
