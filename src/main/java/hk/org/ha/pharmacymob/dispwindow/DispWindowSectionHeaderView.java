/*
 * Shows a section's header text, chosen by its status number.
 */
package hk.org.ha.pharmacymob.dispwindow;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.R;

public class DispWindowSectionHeaderView extends LinearLayout {
	
	TextView headerText;
	
	public DispWindowSectionHeaderView(Context context) {
        super(context);
    }

	public void setStatus(Integer status) {
		int stringResourceId = 0;
		
		// Statuses 0 to 3 each map to their own collections_status_header string. The adapter
		// passes the section number in as the status.
		switch (status) {
		case 0:
			stringResourceId = R.string.collections_status_header_0;
			break;
		case 1:
			stringResourceId = R.string.collections_status_header_1;
			break;
		case 2:
			stringResourceId = R.string.collections_status_header_2;
			break;
		case 3:
			stringResourceId = R.string.collections_status_header_3;
			break;
		}
		headerText.setText(getResources().getString(stringResourceId));
	}
}
