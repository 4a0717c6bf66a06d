package ir.bravito.sanseakhar.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import ir.bravito.sanseakhar.util.DurationFormatter;
import ir.bravito.sanseakhar.namayesh.R;

/**
 * Player controls with a seek bar, a loading ProgressBar and a screen button reported through
 * OnScreenButtonListener.
 */
public class PlayerControls extends com.devbrackets.android.exomedia.ui.widget.a_2 implements View.OnClickListener
{
    protected SeekBar seekBar;
    protected ProgressBar progressBar;
    protected boolean seeking = false;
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
        a.setText(DurationFormatter.formatDuration(position));
        seekBar.setProgress((int) position);
    }

    @Override
    public void setDuration(long duration)
    {
        // Only a changed duration reformats the label. The long value is cast to the seek bar's
        // int range.
        if (duration != seekBar.getMax())
        {
            b.setText(DurationFormatter.formatDuration(duration));
            seekBar.setMax((int) duration);
        }
    }

    @Override
    public void a(long position, long duration, int bufferPercent)
    {
        // Skipped while the user drags, so the thumb and label are not pulled back.
        if (!seeking)
        {
            // The buffer percent is scaled to the seek bar maximum; for example, a max of 200000
            // at 50 gives 100000.
            int progress = (int) (seekBar.getMax() * (bufferPercent / 100f));
            seekBar.setSecondaryProgress(progress);
            seekBar.setProgress((int) position);
            a.setText(DurationFormatter.formatDuration(position));
        }
    }

    @Override
    protected void d()
    {
        super.d();

        seekBar = (SeekBar) findViewById(R.id.exomedia_controls_video_seek);
        seekBar.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // This getParent belongs to the controls themselves. The nearest ViewPager is
                    // told not to intercept, so dragging the thumb doesn't swipe pages. Returning
                    // false still lets the seek bar handle the event.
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

        ((ImageButton) findViewById(R.id.btnScreen)).setOnClickListener(this);

    }

    @Override
    protected void e()
    {
        super.e();

        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    /**
     * Handles progress events for the SeekBar
     */
    protected class SeekBarListener implements SeekBar.OnSeekBarChangeListener
    {

        private int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {
                // Only user drags are recorded, and the value stored here is what
                // onStopTrackingTouch sends.
                this.progress = progress;
                if (a != null)
                {
                    a.setText(DurationFormatter.formatDuration(this.progress));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Set before the callbacks, so position updates stay paused for the whole drag.
            seeking = true;

            boolean cancel = k != null && k.a(); // Give the container control first
            if (!cancel)
            {
                m.a();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            seeking = false;

            boolean cancel = k != null && k.a(progress);  // Give the container control first
            if (!cancel)
            {
                m.a(progress);
            }
        }
    }

    @Override
    public void a(long startDelay)
    {
        p = startDelay;

        // A negative delay is recorded but schedules nothing. Nothing is scheduled while the user
        // is seeking either.
        if (startDelay >= 0 && s && !q && !seeking)
        {
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    PlayerControls.this.a(false);
                }
            }, startDelay);
        }
    }

    @Override
    protected void a(final boolean visible)
    {
        // A request for the state already shown returns without animating.
        if (r == visible)
        {
            return;
        }

        if (!t || !h())
        {
            e.startAnimation(new com.devbrackets.android.exomedia.ui.a.b_2(e, visible, 300L));
        }

        if (!q)
        {
            // The view is made visible when the fade starts and set to GONE only after a fade-out
            // ends, so both directions animate.
            d.animate()
                    .alpha(visible ? 1 : 0)
                    .setDuration(300L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            d.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            d.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });

            r = visible;
            i();
        }
    }

    @Override
    protected void a()
    {
        if (!r)
        {
            return;
        }

        boolean noNavBar = h();

        if (t && noNavBar && e.getVisibility() == View.VISIBLE)
        {
            e.clearAnimation();
            e.startAnimation(new com.devbrackets.android.exomedia.ui.a.b_2(e, false, 300L));
        } else if ((!t || !noNavBar) && e.getVisibility() != View.VISIBLE)
        {
            e.clearAnimation();
            e.startAnimation(new com.devbrackets.android.exomedia.ui.a.b_2(e, true, 300L));
        }
    }

    @Override
    public void b(boolean initialLoad)
    {
        // Repeated calls change nothing after the first until the no-argument b reverses it.
        if (!q)
        {
            q = true;
            d.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            c();

        }
    }

    @Override
    public void b()
    {
        if (q)
        {
            q = false;
            progressBar.setVisibility(GONE);
            d.setVisibility(VISIBLE);
            a((j != null && j.b()), true);

        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are ignored until setButtonClick supplies a listener.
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
