/*
 * Builds a PushRequestAdapter whose context field is set from the given Context at construction.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Context;

public final class ContextPushRequestAdapter
    extends PushRequestAdapter
{

    private Context appContext = null;

    private ContextPushRequestAdapter(Context context) {
        this.appContext = context;
        initContext();
    }

    public static ContextPushRequestAdapter create(Context context) {
        return new ContextPushRequestAdapter(context);
    }

    private void initContext() {
        // Fills the inherited field used for display names and item views.
        context = appContext;
    }

}
