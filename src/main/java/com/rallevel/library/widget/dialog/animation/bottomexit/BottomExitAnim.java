/*
 * Slides the view down by its own height, or by the screen height before layout, while fading it
 * out over 250 ms. The accelerate interpolator speeds both motions toward the end.
 */
package com.rallevel.library.widget.dialog.animation.bottomexit;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 向底部滑出并淡出，加速离开
 */
public class BottomExitAnim extends BaseAnimatorSet {

    public BottomExitAnim() {
        duration = 250;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0f, offscreenHeight(view)),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }
}
