/*
 * Fades the view out while shrinking it from full size to 90% on both axes, over the base 300 ms.
 */
package com.rallevel.library.widget.dialog.animation.exit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 淡出并略微缩小
 */
public class ExitAnimation extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f));
    }
}
