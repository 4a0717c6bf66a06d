/*
 * Stand-in for ExoMedia's video view (ExoMedia is not served here). A renderer: it decodes and draws
 * nothing. It holds the source, reports it prepared on the next loop, and keeps the playing state
 * that its controls show.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class EMVideoView extends RelativeLayout {
    private VideoControls controls;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private Uri videoUri;
    private boolean playing;
    private long position;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            if (controls != null) {
                controls.finishLoading();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    };

    public EMVideoView(Context context) {
        super(context);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControls(VideoControls controls) {
        if (this.controls != null) {
            removeView(this.controls);
        }
        this.controls = controls;
        controls.setVideoView(this);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        // Stored only: no completion is ever reported here, while ExoMedia's view calls this
        // listener when playback ends.
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        // Never called here, since nothing can fail to play; ExoMedia reports player errors to
        // this listener.
        errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Starts preparing the source; the controls show loading until it is prepared. */
    public void setVideoURI(Uri uri) {
        removeCallbacks(prepared);
        videoUri = uri;
        playing = false;
        position = 0;
        if (uri != null) {
            if (controls != null) {
                controls.showLoading(true);
            }
            post(prepared);
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void start() {
        playing = videoUri != null;
        if (controls != null) {
            controls.updatePlaybackState(playing, true);
        }
    }

    public void pause() {
        playing = false;
        if (controls != null) {
            controls.updatePlaybackState(false, true);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long milliseconds) {
        // Only records the value, which nothing reads; ExoMedia's view moves playback to this
        // position.
        position = milliseconds;
    }

    /** Drops the source and stops. */
    public void stopPlayback() {
        removeCallbacks(prepared);
        videoUri = null;
        playing = false;
        position = 0;
        if (controls != null) {
            controls.updatePlaybackState(false, false);
        }
    }
}
