/*
 * Keeps one shared SpeechHelper, which getInstance builds on its first call from the application
 * context and returns on later calls, ignoring their context. The AndroidAnnotations view-change
 * notifier is set to null while the instance is built, then restored.
 */
package hk.org.ha.pharmacymob.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpeechManager extends SpeechHelper {
    private static SpeechManager Instance;

    private SpeechManager(Context context) {

    }

    private void init() {

    }

    public static SpeechManager getInstance(Context context) {
        if (Instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

            Instance = new SpeechManager(context.getApplicationContext());
            Instance.init();

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return Instance;
    }
}
