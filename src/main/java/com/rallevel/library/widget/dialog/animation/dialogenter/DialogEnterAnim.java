/*
 * Grows the view from 70% to full size on both axes while fading it in, over the base 300 ms. The
 * overshoot interpolator with tension 1.2 carries the motion slightly past its end before it
 * settles.
 */
package com.rallevel.library.widget.dialog.animation.dialogenter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 中间弹窗弹出：由小放大并淡入，略微回弹
 */
public class DialogEnterAnim extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        animatorSet.setInterpolator(new OvershootInterpolator(1.2f));
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.7f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }
}
