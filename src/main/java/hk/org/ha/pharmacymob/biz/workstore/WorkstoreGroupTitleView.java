/*
 * Heads one group of the workstore list, showing a localized title for a tab key; titleText must
 * be assigned by a subclass before setTabTitle is called.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.R;

public class WorkstoreGroupTitleView extends LinearLayout {

  TextView titleText;
  Resources resources;

  public WorkstoreGroupTitleView(Context context) {
    super(context);
    this.resources=context.getResources();
  }

  public void setTabTitle(String tab) {
    // Matching ignores case; any other key, including null, leaves the title empty, so that group
    // shows no heading text.
    String title="";
    if("HISTORY".equalsIgnoreCase(tab)) {
      title=resources.getString(R.string.history_title);
    } else if("HK".equalsIgnoreCase(tab)) {
      title=resources.getString(R.string.hk_title);
    } else if("KLN".equalsIgnoreCase(tab)) {
      title=resources.getString(R.string.kln_title);
    } else if("NT".equalsIgnoreCase(tab)) {
      title=resources.getString(R.string.nt_title);
    }
    titleText.setText(title);
  }
}
