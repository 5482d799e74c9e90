/*
 * Stand-in for ExoMedia 4's OnPreparedListener (ExoMedia 4.x can't be had here). Only what the
 * app calls.
 */
package com.devbrackets.android.exomedia.listener;

/** Told when the video is ready to play. */
public interface OnPreparedListener {
    void onPrepared();
}
