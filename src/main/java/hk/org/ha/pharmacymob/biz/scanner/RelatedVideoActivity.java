/*
 * Plays a single drug video with the action bar hidden. setUpVideo loads the video's URL into the
 * VideoView, sets its title and starts playback. A completion listener then resets the view and
 * loads the same URI again without starting it. onPause pauses playback and unregisters the
 * notification receiver. onResume registers the receiver again, or returns to MainActivity when
 * the session is empty. drugVideo, receiverFactory and session must be set before setUpVideo runs.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.vo.DrugVideo;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

public class RelatedVideoActivity extends Activity implements OnPreparedListener{
    private static final String TAG = RelatedVideoActivity.class.getSimpleName();

    ActionBar actionBar;

    VideoView videoView;

    DrugVideo drugVideo;

    PushNotificationHandler receiverFactory;
    BroadcastReceiver receiver;
    WorkstoreHistory session;

    /**
     * Empty, because playback is started by setUpVideo rather than here.
     */
    @Override
    public void onPrepared() {
    }

    void setUpVideo() {
        receiver = receiverFactory.createNotificationReceiver(this);
        actionBar = getActionBar();

        // Only hides the bar when the activity has one, so a theme without an action bar does not
        // fail here.
        if (actionBar != null) {
            actionBar.hide();
        }
        // Kept final so the completion listener can reload the same URI.
        final Uri uri = Uri.parse(drugVideo.getUrl());
        videoView.setVideoURI(uri);
        videoView.getVideoControls().setTitle(drugVideo.getName());
        videoView.start();

        // reload the video when playback completes
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // reset clears the player first, then the URI is set again with no start call.
                videoView.reset();
                videoView.setVideoURI(uri);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing, matching closeWithResult.
        setResult(RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

    void closeWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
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
        // Pausing here stops playback while the screen is not in front. videoView is assigned by
        // then, because the layout is set during onCreate.
        videoView.pause();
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
        // Every resource lookup in this screen goes through the context returned by LocaleHelper.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }
}
