/*
 * Shows one status group header, an icon plus a localised title, for the push request list.
 * Subclasses must set statusIcon and statusText before setStatus is called.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.R;

public class PushRequestGroupView extends LinearLayout {

    ImageView statusIcon;
    TextView statusText;

    Resources resources;

    public PushRequestGroupView(Context context) {
        super(context);
        resources = context.getResources();
    }

    /**
     * The match is exact and case-sensitive. Any other value leaves the previous icon and text
     * unchanged, which matters when a view is reused. A null status throws.
     */
    public void setStatus(String status) {
        if (status.equals("Enquiry")) {
	        statusIcon.setImageResource(R.drawable.ic_context_enquiry);
	        statusText.setText(resources.getText(R.string.enquiry_title));
        } else if (status.equals("Ready")) {
	        statusIcon.setImageResource(R.drawable.ic_context_ready);
	        statusText.setText(resources.getText(R.string.ready_title));
        } else if (status.equals("Pending")) {
	        statusIcon.setImageResource(R.drawable.ic_context_pending);
	        statusText.setText(resources.getText(R.string.pending_title));
        } else if (status.equals("Taken")) {
	        statusIcon.setImageResource(R.drawable.ic_context_complete);
	        statusText.setText(resources.getText(R.string.taken_title));
        }
    }
}
