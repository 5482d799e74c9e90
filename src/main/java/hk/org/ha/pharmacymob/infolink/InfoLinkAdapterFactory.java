/*
 * Builds an InfoLinkAdapter whose inherited context field is set from the given context at
 * construction, so rows it creates later use that context.
 */
package hk.org.ha.pharmacymob.infolink;

import android.content.Context;

public final class InfoLinkAdapterFactory extends InfoLinkAdapter {
  private Context rootContext;

  private InfoLinkAdapterFactory(Context rootContext) {
    this.rootContext = rootContext;
    attachContext();
  }

  public static InfoLinkAdapterFactory create(Context context) {
    return new InfoLinkAdapterFactory(context);
  }

  private void attachContext() {
    context = rootContext;
  }
}
