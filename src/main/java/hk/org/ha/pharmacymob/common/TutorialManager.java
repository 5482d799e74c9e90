/*
 * Keeps one shared TutorialPopup, so its visible flag and pager state are shared by every caller
 * of getInstance. getInstance builds it once from the application context. The AndroidAnnotations
 * view-change notifier is cleared during construction and restored afterwards.
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialManager extends TutorialPopup {

    private static TutorialManager Instance;

    private TutorialManager(Context context) {

    }

    private void init() {

    }

    public static TutorialManager getInstance(Context context) {
        if (Instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

            Instance = new TutorialManager(context.getApplicationContext());
            Instance.init();

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return Instance;
    }
}
