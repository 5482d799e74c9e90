/*
 * Stand-in for ExoMedia 4's VideoView (ExoMedia 4 is not served; see README). A video player is a
 * renderer, so this hands the URI to the framework's own VideoView and shows VideoControls above it.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;

public class VideoView extends RelativeLayout {
    private final android.widget.VideoView player;
    private final VideoControls videoControls;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoControls = new VideoControls(context);
        addView(videoControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void reset() {
        player.stopPlayback();
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }
}
