/*
 * Shows one workstore row. bind puts the workstore's display name in titleText and gives
 * detailButton a "more info" description. Tapping the button opens WorkstoreDetailActivity with
 * the workstore as the "workstore" extra. Both views must be assigned by a subclass before bind.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.R;

public class WorkstoreItemView extends LinearLayout {

  TextView titleText;
  Button detailButton;
  Context context;

  public WorkstoreItemView(Context context) {
    super(context);
    this.context=context;
  }

  public void bind(final hk.org.ha.pharmacymob.vo.Workstore workstore) {
    titleText.setText(workstore.getDisplayName(context));
    detailButton.setContentDescription(context.getString(R.string.moreInfo));
    // Binding again replaces the earlier listener, so a recycled row opens the workstore it was
    // last bound to.
    detailButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent=IntentFactory.intentFor(context, WorkstoreDetailActivity.class).putExtra("workstore", workstore);
          context.startActivity(intent);
        }
      });
  }
}
