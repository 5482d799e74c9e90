/*
 * Adds a factory to DrugVideoAdapter that stores the given context and copies it into the
 * inherited context field that getView uses to build new rows.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.content.Context;

public final class DrugVideoListAdapter
    extends DrugVideoAdapter
{

    private Context rootContext;

    /**
     * Private, so instances come only from create.
     */
    private DrugVideoListAdapter(Context context) {
        rootContext = context;
        initContext();
    }

    public static DrugVideoListAdapter create(Context context) {
        return new DrugVideoListAdapter(context);
    }

    private void initContext() {
        context = rootContext;
    }

}
