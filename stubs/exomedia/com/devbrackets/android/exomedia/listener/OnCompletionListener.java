/*
 * Stand-in for ExoMedia 4's OnCompletionListener (ExoMedia 4.x can't be had here). Only what the
 * app calls.
 */
package com.devbrackets.android.exomedia.listener;

/** Told when the video has played to its end. */
public interface OnCompletionListener {
    void onCompletion();
}
