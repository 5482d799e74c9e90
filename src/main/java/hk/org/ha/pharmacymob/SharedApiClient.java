/*
 * Lazily builds a single ApiClient bound to the application context. On first use it creates a
 * RestApiClient delegate and runs configureClient once. Later calls return the same instance,
 * ignoring their context.
 */
package hk.org.ha.pharmacymob;

import android.content.Context;

public final class SharedApiClient extends ApiClient {

  private static SharedApiClient instance;
  private Context context;

  public static SharedApiClient getInstance(Context context) {
  
    if (instance == null) {

      // Detach the current view notifier while the singleton is built
      org.androidannotations.api.view.OnViewChangedNotifier prev = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
      // The application context is used instead of the caller's, so the singleton does not keep an
      // activity alive.
      instance = new SharedApiClient(context.getApplicationContext());
      instance.initDelegate();
      org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(prev);
    }
    return instance;
  }

  private SharedApiClient(Context context) {
    this.context = context;
  }

  private void initDelegate() {
    api = new RestApiClient(context);
    configureClient();
  }

}
