/*
 * Row view for one InfoLink that shows its name in the current locale's language: the English name
 * for "en" and the Tc name for "zh". nameView is assigned by InfoLinkItemBoundView before bind is
 * called.
 */
package hk.org.ha.pharmacymob.infolink;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.vo.InfoLink;

import java.util.Locale;

public class InfoLinkItemView  extends LinearLayout {
    Context context;

    TextView nameView;

    public InfoLinkItemView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(InfoLink link) {
        // The locale is read at bind time, so each bind reflects the configuration current at that
        // moment.
        Locale locale = LocaleHelper.getLocale(context.getResources().getConfiguration());
        if ("en".equals(locale.getLanguage())) {
            nameView.setText(link.getName());
        } else if ("zh".equals(locale.getLanguage())) {
            nameView.setText(link.getNameTc());
        }
    }
}
