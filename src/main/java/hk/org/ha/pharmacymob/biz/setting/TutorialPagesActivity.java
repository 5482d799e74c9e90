/*
 * Shows a list of tutorial entries through a ConfiguredSettingListAdapter, each entry a pair of a
 * key and its localized title. initialize sets up the action bar, builds the pairs from two
 * parallel arrays and hands them to the adapter. The notification receiver is registered in
 * onResume and unregistered in onPause.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.Pair;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagesActivity extends Activity {

    private static final String TAG = TutorialPagesActivity.class.getSimpleName();

    Context context;

    ConfiguredSettingListAdapter pagesAdapter;

    WorkstoreHistory sessionStatus;

    BroadcastReceiver receiver;

    PushNotificationHandler receiverFactory;

    ActionBar actionBar;

    /**
     * pageKeys[i] pairs with pageTitleIds[i]; the loop in initialize runs over pageKeys, so
     * pageTitleIds needs at least as many entries.
     */
    String[] pageKeys = {
            "tutorialMyTicketCamera",
            "tutorialMyMedCamera",
            "tutorialInstOnLabel"
    };
    int[] pageTitleIds = {
            R.string.tutorial_my_ticket_camera,
            R.string.tutorial_my_med_camera,
            R.string.my_med_instructions_on_label
    };


    ListView listView;

    void closePage() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    void initialize() {
        receiver = receiverFactory.createNotificationReceiver(this);
        context = this;

        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(getResources().getString(R.string.setting_tutorial_pages));

        LocaleHelper.getLocale(context.getResources().getConfiguration());

        List<Pair<String, String>> items = new ArrayList<>();
        for (int i = 0; i < pageKeys.length; i++) {
            // For example, the first pair is the key tutorialMyTicketCamera together with the text
            // of tutorial_my_ticket_camera.
            items.add(new Pair<>(pageKeys[i], context.getString(pageTitleIds[i])));
        }
        // listView must already be bound, which onViewChanged does before it calls initialize.
        listView.setAdapter(pagesAdapter);
        pagesAdapter.setItems(items);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If onResume redirected without registering, this throws IllegalArgumentException,
            // which is only logged.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Fail to unregisterReceiver");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With an empty sessionStatus, the user is sent to MainActivity with CLEAR_TOP and no
        // receiver is registered.
        if (sessionStatus.isEmpty()) {
            startActivity(IntentFactory.intentFor(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            IntentFilter intentFilter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
            registerReceiver(receiver, intentFilter);
        }
    }

}
