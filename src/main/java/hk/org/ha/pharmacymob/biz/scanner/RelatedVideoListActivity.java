/*
 * Lists a drug's videos and plays the chosen one. setUpViews reads the list from the
 * "relatedVideoList" extra, binds the adapter to the ListView and hands it the list. A tapped row
 * reaches playVideo, which checks the connection and opens RelatedVideoActivity_ directly on
 * Wi-Fi, or after a confirm dialog otherwise. The notification receiver is registered in onResume
 * and unregistered in onPause. An empty session sends the user back to MainActivity instead. The
 * adapter, helpers and receiver factory must be set before setUpViews runs.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.vo.DrugVideo;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

import java.util.List;

public class RelatedVideoListActivity extends Activity{
    private static final String TAG = RelatedVideoListActivity.class.getSimpleName();

    ActionBar actionBar;

    ListView listView;

    /**
     * Its context field must be set before rows are drawn, which DrugVideoListAdapter.create does.
     */
    DrugVideoAdapter adapter;

    PushNotificationHandler receiverFactory;

    BroadcastReceiver receiver;
    WorkstoreHistory session;
    ConnectionDialogHelper dialogHelper;

    /**
     * Same flow as a single video on MyMedActivity. A failed connection check shows only its error
     * dialog; Wi-Fi plays directly; any other connection asks for confirmation.
     */
    void playVideo(final DrugVideo video) {
        // A false result ends here, with nothing started.
        if (dialogHelper.checkConnectionWithProgress(RelatedVideoListActivity.this, false, null, true)) {
            if (dialogHelper.isWifiConnected()) {
                startVideoActivity(video);
            }
            else {
                // video is final so this listener can start it later, once the user confirms.
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startVideoActivity(video);
                    }
                };
                dialogHelper.showConfirmDialog(RelatedVideoListActivity.this, okListener);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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

        // With an empty session the receiver stays unregistered, and onPause catches the resulting
        // IllegalArgumentException.
        if (session.isEmpty()) {
            startActivity(IntentFactory.intentFor(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            IntentFilter filter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
            registerReceiver(receiver, filter);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    void setUpViews(){
        // Created here and registered in onResume, which runs after this layout setup.
        receiver = receiverFactory.createNotificationReceiver(this);

        // Show the Up button in the action bar.
        actionBar = getActionBar();

        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar));

        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(this.getResources().getString(R.string.my_med_instructions_for_use));

        // A missing extra gives null. setVideos then keeps the adapter's empty list, so the screen
        // shows no rows.
        List<DrugVideo> drugVideos = (List<DrugVideo>)getIntent().getSerializableExtra("relatedVideoList");
        // The adapter is attached before setVideos, so its change notification reaches this
        // ListView.
        listView.setAdapter(adapter);
        adapter.setVideos(drugVideos);
    }

    /**
     * Finishes without setting a result, unlike the other scanner screens.
     */
    void closeScreen() {
        this.finish();
    }

    private void startVideoActivity(DrugVideo drugVideo) {
        Intent intent = new Intent(this, RelatedVideoActivity_.class);
        // Uses the "relatedVideo" key that RelatedVideoActivity_ reads.
        intent.putExtra("relatedVideo", drugVideo);
        startActivity(intent);
    }
}
