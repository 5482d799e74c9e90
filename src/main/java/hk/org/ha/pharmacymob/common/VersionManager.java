/*
 * Keeps one shared VersionComparator, which getInstance builds on its first call from the
 * application context and returns on later calls, ignoring their context. The AndroidAnnotations
 * view-change notifier is cleared during construction and restored afterwards.
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VersionManager extends VersionComparator {

    private static VersionManager Instance;

    private VersionManager(Context context) {

    }

    private void init() {

    }

    public static VersionManager getInstance(Context context) {
        if (Instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

            Instance = new VersionManager(context.getApplicationContext());
            Instance.init();

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return Instance;
    }
}
