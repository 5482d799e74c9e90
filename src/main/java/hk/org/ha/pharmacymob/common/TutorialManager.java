package hk.org.ha.pharmacymob.common;

import android.content.Context;

import d.a.a.c.c_2;

/**
 * A single shared popup: isShowing reflects the most recent show call anywhere in the process.
 */
public final class TutorialManager extends TutorialPopup {

    private static TutorialManager Instance;

    private TutorialManager(Context context) {

    }

    private void init() {

    }

    /**
     * No locking, and the constructor ignores the context.
     */
    public static TutorialManager getInstance(Context context) {
        if (Instance == null) {
            c_2 injector = c_2.a((c_2) null);

            Instance = new TutorialManager(context.getApplicationContext());
            Instance.init();

            c_2.a(injector);
        }

        return Instance;
    }
}
