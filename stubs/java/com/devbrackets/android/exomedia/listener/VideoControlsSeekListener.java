/*
 * Stand-in for ExoMedia's seek listener of the video controls (ExoMedia is not served here).
 */
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsSeekListener {
    /** True when the seek start was handled. */
    boolean onSeekStarted();

    /** True when the seek end was handled. */
    boolean onSeekEnded(long seekTime);
}
