/*
 * Shows one push request row: a colour strip for its status, the workstore name, the formatted
 * ticket number and a button that opens the workstore's details. Subclasses must set the view
 * fields before bind() runs. bind() can be called again to show another request in the same view.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.biz.workstore.WorkstoreDetailActivity;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.Workstore;
import org.apache.commons.lang3.StringUtils;

import java.text.DecimalFormat;

public class PushRequestItemView extends LinearLayout {

    TextView statusColor;

    TextView workstoreNameText;

    TextView ticketNumberText;

    ImageView detailButton;

    Context context;

    public PushRequestItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only the four known statuses set a colour. Any other status keeps the strip's previous
     * background. A null status throws.
     */
    public void bind(final PushRequest pushRequest) {
        final Workstore workstore = pushRequest.getWorkstore();

        String status = pushRequest.getStatus();
        if (status.equals("Enquiry")) {
            statusColor.setBackgroundColor(Color.parseColor("#FF0000"));
        } else if (status.equals("Ready")) {
            statusColor.setBackgroundColor(Color.parseColor("#39B54A"));
        } else if (status.equals("Pending")) {
            statusColor.setBackgroundColor(Color.parseColor("#FCDD00"));
        } else if (status.equals("Taken")) {
            statusColor.setBackgroundColor(Color.parseColor("#555555"));
        }

        workstoreNameText.setText(workstore.getDisplayName(context));

        StringBuilder sb = new StringBuilder();
        // With a prefix, the number is padded to at least four digits: prefix "A" with number 7
        // gives "A0007", and 12345 gives "A12345". Without a prefix, the plain number is shown, so
        // 7 gives "7".
        if (pushRequest.getTicketPrefix() != null) {
	        sb.append(StringUtils.defaultString(pushRequest.getTicketPrefix()));
	        DecimalFormat formatter = new DecimalFormat("0000");
	        sb.append(formatter.format(pushRequest.getTicketNum()));
        } else {
	        // Fallback on ticket number
	        sb.append(pushRequest.getTicketNum());
        }
        ticketNumberText.setText(sb.toString());

        detailButton.setContentDescription(context.getString(R.string.moreInfo));

        // The listener is replaced on every bind and captures this request's workstore, so a
        // reused row opens the right details.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Intent detailIntent =
                        IntentFactory.intentFor(context, WorkstoreDetailActivity.class)
                                .putExtra("workstore", workstore);
                context.startActivity(detailIntent);
            }
        });
    }

}
