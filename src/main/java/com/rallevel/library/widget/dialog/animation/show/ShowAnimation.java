/*
 * Fades the view from invisible to opaque over 200 ms, with no change to scale or position.
 */
package com.rallevel.library.widget.dialog.animation.show;

import android.animation.ObjectAnimator;
import android.view.View;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 淡入
 */
public class ShowAnimation extends BaseAnimatorSet {

    public ShowAnimation() {
        duration = 200;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }
}
