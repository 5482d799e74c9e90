/*
 * Shows one dispensed drug with three entry points: drug information, label instructions and
 * related videos. setUpViews reads the patient names, label language and DispOrderItem from the
 * launching intent, and hides the drug info and video rows when they have nothing to show. The
 * click handlers then forward those values to the next screens as intent extras. onResume sends
 * the user back to MainActivity when the session is empty; otherwise it registers the notification
 * receiver, which onPause unregisters. setUpViews must run before any click or onResume, since the
 * receiver and dispOrderItem come from it.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.vo.DrugVideo;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

public class MyMedActivity extends Activity{
    private static final String TAG = MyMedActivity.class.getSimpleName();

    LinearLayout drugInfoLayout;
    LinearLayout relatedVideosLayout;
    /**
     * Builds the receiver that onResume registers for the notification broadcast.
     */
    PushNotificationHandler receiverFactory;

    BroadcastReceiver receiver;

    private ActionBar actionBar;
    private DispOrderItem dispOrderItem;
    private String engPatName;
    private String chiPatName;
    private String labelLang;

    /**
     * Checked on every resume; an empty session restarts the flow at MainActivity.
     */
    WorkstoreHistory session;
    /**
     * Checks connectivity and shows the confirm dialog before a video plays.
     */
    ConnectionDialogHelper videoPlayHelper;

    /**
     * Passes the markdown sections and their voice versions to the info screen. setUpViews hides
     * this row when the doc is null or has no sections.
     */
    public void drugInfoLayoutClick(View v) {
        Intent intent = new Intent(this, DrugInfoActivity_.class);
        intent.putExtra("drugInfoMd", dispOrderItem.getDrugDoc().getSections());
        intent.putExtra("drugInfoMdVoice", dispOrderItem.getDrugDoc().getVoiceSections());
        startActivity(intent);
    }

    /**
     * Forwards the values read in setUpViews unchanged, with the same extra keys.
     */
    public void instructionsOnLabelLayoutClick(View v) {
        Intent intent = new Intent(this, InstructionsOnLabelActivity_.class);
        intent.putExtra("engPatName", engPatName);
        intent.putExtra("chiPatName", chiPatName);
        intent.putExtra("labelLang", labelLang);
        intent.putExtra("dispOrderItem", dispOrderItem);
        startActivity(intent);
    }

    /**
     * Exactly one video plays from here after a connection check; any other count opens the list
     * screen. For example, a list of 3 videos opens RelatedVideoListActivity_ with all three.
     * setUpViews hides this row for a null or empty list, so the else branch sees two or more.
     */
    public void relatedVideosLayoutClick(View v) {

        if (dispOrderItem.getDrugVideoList().size() == 1) {

            // A false result ends the click here, with nothing started.
            if(videoPlayHelper.checkConnectionWithProgress(this, false, null, true)) {
                if(videoPlayHelper.isWifiConnected()) {
                    startRelatedVideo(dispOrderItem.getDrugVideoList().get(0));
                }
                else {
                    // On a connection other than Wi-Fi, playback waits until the user accepts the
                    // confirm dialog.
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startRelatedVideo(dispOrderItem.getDrugVideoList().get(0));
                        }
                    };
                    videoPlayHelper.showConfirmDialog(MyMedActivity.this, okListener);
                }
            }
        }
        else {
            Intent intent = new Intent(this, RelatedVideoListActivity_.class);
            // The cast throws ClassCastException unless the item's list is an ArrayList at
            // runtime. The cast is what lets putExtra take the list as a Serializable.
            intent.putExtra("relatedVideoList", (ArrayList<DrugVideo>)dispOrderItem.getDrugVideoList());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing, so the caller sees the same result as from the Up
        // button path in closeWithResult.
        setResult(RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // the receiver may not be registered, e.g. when onResume returned early
            unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException ex) {
            Log.e(TAG, "Fail to unregisterReceiver");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With an empty session the receiver is not registered. The try block in onPause is there
        // to absorb the resulting IllegalArgumentException.
        if (session.isEmpty()) {
            startActivity(IntentFactory.intentFor(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            IntentFilter filter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
            registerReceiver(receiver, filter);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this screen goes through the context returned by LocaleHelper.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    void setUpViews(){
        // Created here and registered in onResume, which always runs after this layout setup.
        receiver = receiverFactory.createNotificationReceiver(this);

        // Show the Up button in the action bar.
        actionBar = getActionBar();

        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar));

        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(this.getResources().getString(R.string.my_med));

        engPatName = getIntent().getStringExtra("engPatName");
        chiPatName = getIntent().getStringExtra("chiPatName");
        labelLang = getIntent().getStringExtra("labelLang");
        dispOrderItem = (DispOrderItem)getIntent().getSerializableExtra("dispOrderItem");

        // ArrayUtils.isEmpty is true for both a null and a zero-length sections array, so either
        // one hides the drug info row.
        if (dispOrderItem.getDrugDoc() == null || ArrayUtils.isEmpty(dispOrderItem.getDrugDoc().getSections())) {
            drugInfoLayout.setVisibility(View.GONE);
        }

        // A null or empty video list hides the videos row, which keeps relatedVideosLayoutClick
        // from seeing an empty list.
        if (dispOrderItem.getDrugVideoList() == null || dispOrderItem.getDrugVideoList().isEmpty()) {
            relatedVideosLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Used for the Up button; it gives the same result as onBackPressed.
     */
    void closeWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void startRelatedVideo(DrugVideo drugVideo) {
        Intent intent = new Intent(this, RelatedVideoActivity_.class);
        // Uses the "relatedVideo" key that RelatedVideoActivity_ reads in loadDrugVideo.
        intent.putExtra("relatedVideo", drugVideo);
        startActivity(intent);
    }
}
