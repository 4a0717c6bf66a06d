/*
 * Customises the ExoMedia video controls with its own layout. The seek bar follows playback
 * position, duration and buffering, a progress spinner replaces the controls while loading, and
 * the controls fade in and out. The seeking flag is shared across the class: the seek bar listener
 * sets it during a drag, which stops updateProgress from moving the thumb and hideDelayed from
 * scheduling a hide. Touches on the seek bar stop the nearest ViewPager ancestor from
 * intercepting, so a horizontal drag seeks instead of paging. Taps on btnScreen go to an
 * OnScreenButtonListener.
 */
package ir.bravito.sanseakhar.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import ir.bravito.sanseakhar.util.DurationFormatter;
import ir.bravito.sanseakhar.namayesh.R;

public class PlayerControls extends com.devbrackets.android.exomedia.ui.widget.VideoControls implements View.OnClickListener
{
    protected SeekBar seekBar;
    protected ProgressBar progressBar;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    protected boolean seeking = false;
    /**
     * May be null, in which case onClick ignores taps.
     */
    OnScreenButtonListener clickListener;

    public PlayerControls(Context context)
    {
        super(context);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.player_controls;
    }

    @Override
    public void setPosition(long position)
    {
        currentTime.setText(DurationFormatter.formatDuration(position));
        // The seek bar uses the same units as position and duration, narrowed to int.
        seekBar.setProgress((int) position);
    }

    @Override
    public void setDuration(long duration)
    {
        // Reacts only to a changed duration, so repeated calls with the same value don't reformat
        // the end time.
        if (duration != seekBar.getMax())
        {
            endTime.setText(DurationFormatter.formatDuration(duration));
            seekBar.setMax((int) duration);
        }
    }

    @Override
    public void updateProgress(long position, long duration, int bufferPercent)
    {
        if (!seeking)
        {
            // Buffer percent is scaled onto the seek bar range: a max of 60000 with 25 percent
            // buffered gives a secondary progress of 15000.
            int progress = (int) (seekBar.getMax() * (bufferPercent / 100f));
            seekBar.setSecondaryProgress(progress);
            seekBar.setProgress((int) position);
            currentTime.setText(DurationFormatter.formatDuration(position));
        }
    }

    @Override
    protected void retrieveViews()
    {
        super.retrieveViews();

        seekBar = (SeekBar) findViewById(R.id.exomedia_controls_video_seek);
        seekBar.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // getParent here is the controls' own parent, not the seek bar's, and the walk
                    // stops at the first ViewPager found. Returning false lets the seek bar still
                    // handle the touch.
                    ViewParent p = getParent();
                    while (p != null)
                    {
                        if (p instanceof ViewPager)
                        {
                            p.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        p = p.getParent();
                    }
                }
                return false;
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress);

        findViewById(R.id.btnScreen).setOnClickListener(this);

    }

    @Override
    protected void registerListeners()
    {
        super.registerListeners();

        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    /**
     * Handles progress events for the SeekBar
     */
    protected class SeekBarListener implements SeekBar.OnSeekBarChangeListener
    {

        /**
         * Last position chosen by the user, handed to the seek listeners when the drag ends.
         */
        private int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {
                this.progress = progress;
                if (currentTime != null)
                {
                    currentTime.setText(DurationFormatter.formatDuration(this.progress));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            seeking = true;

            // If a container seekListener returns true, it consumes the event and the internal
            // listener is not told.
            boolean cancel = seekListener != null && seekListener.onSeekStarted(); // Give the container control first
            if (!cancel)
            {
                internalListener.onSeekStarted();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            seeking = false;

            boolean cancel = seekListener != null && seekListener.onSeekEnded(progress);  // Give the container control first
            if (!cancel)
            {
                internalListener.onSeekEnded(progress);
            }
        }
    }

    @Override
    public void hideDelayed(long startDelay)
    {
        hideDelay = startDelay;

        // A negative delay means the controls stay visible. No hide is scheduled while hiding is
        // disabled, content is loading or the user is seeking. The condition is checked only when
        // posting, not when the runnable runs.
        if (startDelay >= 0 && canViewHide && !isLoading && !seeking)
        {
            visibilityHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    PlayerControls.this.animateVisibility(false);
                }
            }, startDelay);
        }
    }

    @Override
    protected void animateVisibility(final boolean visible)
    {
        // Calls that ask for the current state do nothing.
        if (isVisible == visible)
        {
            return;
        }

        if (!hideEmptyTextContainer || !isTextContainerEmpty())
        {
            textContainer.startAnimation(new com.devbrackets.android.exomedia.ui.animation.TopViewHideShowAnimation(textContainer, visible, 300L));
        }

        // While loading, the controls container is left alone and isVisible is not changed, since
        // showLoading already hid the container behind the spinner.
        if (!isLoading)
        {
            controlsContainer.animate()
                    .alpha(visible ? 1 : 0)
                    .setDuration(300L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            // The container is made visible as the fade starts, so a fade-in can
                            // be seen, and is set GONE only at the end of a fade-out.
                            controlsContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            controlsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });

            isVisible = visible;
            onVisibilityChanged();
        }
    }

    @Override
    protected void updateTextContainerVisibility()
    {
        // Nothing changes while the controls are hidden. The text container is animated only when
        // its current visibility disagrees with the empty-text rule.
        if (!isVisible)
        {
            return;
        }

        boolean textContainerEmpty = isTextContainerEmpty();

        if (hideEmptyTextContainer && textContainerEmpty && textContainer.getVisibility() == View.VISIBLE)
        {
            textContainer.clearAnimation();
            textContainer.startAnimation(new com.devbrackets.android.exomedia.ui.animation.TopViewHideShowAnimation(textContainer, false, 300L));
        } else if ((!hideEmptyTextContainer || !textContainerEmpty) && textContainer.getVisibility() != View.VISIBLE)
        {
            textContainer.clearAnimation();
            textContainer.startAnimation(new com.devbrackets.android.exomedia.ui.animation.TopViewHideShowAnimation(textContainer, true, 300L));
        }
    }

    @Override
    public void showLoading(boolean initialLoad)
    {
        // Repeated calls change nothing after the first until finishLoading reverses it.
        if (!isLoading)
        {
            isLoading = true;
            controlsContainer.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            show();

        }
    }

    @Override
    public void finishLoading()
    {
        if (isLoading)
        {
            // Swaps the spinner back for the controls and refreshes the play state from the video
            // view, treating a missing view as not playing.
            isLoading = false;
            progressBar.setVisibility(GONE);
            controlsContainer.setVisibility(VISIBLE);
            updatePlaybackState((videoView != null && videoView.isPlaying()), true);

        }
    }

    @Override
    public void onClick(View v)
    {
        if (clickListener == null)
            return;

        switch (v.getId())
        {
            case R.id.btnScreen:
                clickListener.onScreenClick();
                break;
        }
    }

    public void setButtonClick(OnScreenButtonListener listener)
    {
        clickListener = listener;
    }

    public interface OnScreenButtonListener
    {
        public void onScreenClick();

    }

}
