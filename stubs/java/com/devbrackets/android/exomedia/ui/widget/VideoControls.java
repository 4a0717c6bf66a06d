/*
 * Stand-in for ExoMedia's base of the video controls (ExoMedia is not served here): inflates the
 * subclass's layout, finds the shared views, drives play/pause and seeking on the video view.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.R;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;

public abstract class VideoControls extends RelativeLayout {
    public static final int DEFAULT_CONTROL_HIDE_DELAY = 2000;

    protected TextView currentTime;
    protected TextView endTime;
    protected ImageButton playPauseButton;
    protected ViewGroup controlsContainer;
    protected ViewGroup textContainer;

    protected int playResourceId;
    protected int pauseResourceId;

    protected Handler visibilityHandler = new Handler();
    protected EMVideoView videoView;
    protected VideoControlsSeekListener seekListener;
    protected InternalListener internalListener = new InternalListener();

    protected long hideDelay = DEFAULT_CONTROL_HIDE_DELAY;
    protected boolean isLoading = false;
    protected boolean isVisible = true;
    protected boolean canViewHide = true;
    protected boolean hideEmptyTextContainer = true;

    public VideoControls(Context context) {
        super(context);
        View.inflate(context, getLayoutResource(), this);
        retrieveViews();
        registerListeners();
    }

    protected abstract int getLayoutResource();

    public abstract void setPosition(long position);

    public abstract void setDuration(long duration);

    public abstract void updateProgress(long position, long duration, int bufferPercent);

    protected abstract void animateVisibility(boolean toVisible);

    protected abstract void updateTextContainerVisibility();

    public abstract void showLoading(boolean initialLoad);

    public abstract void finishLoading();

    public abstract void hideDelayed(long delay);

    public void setVideoView(EMVideoView videoView) {
        this.videoView = videoView;
    }

    public void setPlayPauseImages(int playResourceId, int pauseResourceId) {
        this.playResourceId = playResourceId;
        this.pauseResourceId = pauseResourceId;
        updatePlaybackState(videoView != null && videoView.isPlaying(), false);
    }

    /**
     * Shows the play or the pause image; with updateVisibility, playing controls hide after the
     * delay and paused ones show.
     */
    public void updatePlaybackState(boolean isPlaying, boolean updateVisibility) {
        int image = isPlaying ? pauseResourceId : playResourceId;
        if (image != 0) {
            playPauseButton.setImageResource(image);
        }
        if (updateVisibility) {
            if (isPlaying) {
                hideDelayed(hideDelay);
            } else {
                show();
            }
        }
    }

    public void show() {
        visibilityHandler.removeCallbacksAndMessages(null);
        animateVisibility(true);
    }

    protected void retrieveViews() {
        currentTime = findViewById(R.id.exomedia_controls_current_time);
        endTime = findViewById(R.id.exomedia_controls_end_time);
        playPauseButton = findViewById(R.id.exomedia_controls_play_pause_btn);
        controlsContainer = findViewById(R.id.exomedia_controls_interactive_container);
        textContainer = findViewById(R.id.exomedia_controls_text_container);
    }

    protected void registerListeners() {
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
    }

    /** True when no text view in the text container holds text. */
    protected boolean isTextContainerEmpty() {
        for (int i = 0; i < textContainer.getChildCount(); i++) {
            View child = textContainer.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).length() > 0) {
                return false;
            }
        }
        return true;
    }

    /** No visibility listener is kept here, so there is no one to tell. */
    protected void onVisibilityChanged() {
    }

    /** Pauses playback while the user seeks, and resumes it at the new position. */
    protected class InternalListener implements VideoControlsSeekListener {
        protected boolean pausedForSeek = false;

        @Override
        public boolean onSeekStarted() {
            if (videoView == null) {
                return false;
            }
            if (videoView.isPlaying()) {
                pausedForSeek = true;
                videoView.pause();
            }
            show();
            return true;
        }

        @Override
        public boolean onSeekEnded(long seekTime) {
            if (videoView == null) {
                return false;
            }
            videoView.seekTo(seekTime);
            if (pausedForSeek) {
                pausedForSeek = false;
                videoView.start();
            }
            return true;
        }
    }
}
