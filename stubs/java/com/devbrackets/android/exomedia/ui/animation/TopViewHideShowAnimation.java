/*
 * Stand-in for ExoMedia's hide/show animation (ExoMedia is not served here): fades the view in or
 * out and leaves it visible or gone.
 */
package com.devbrackets.android.exomedia.ui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class TopViewHideShowAnimation extends AlphaAnimation {

    public TopViewHideShowAnimation(final View view, final boolean toVisible, long duration) {
        // Only the alpha fades here; ExoMedia's class of this name is an animation set that also
        // slides the view from the top.
        super(toVisible ? 0f : 1f, toVisible ? 1f : 0f);
        setDuration(duration);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
