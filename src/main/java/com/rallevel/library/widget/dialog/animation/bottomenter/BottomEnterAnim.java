/*
 * Slides the view up from just below its bottom edge to its resting place while fading it in, over
 * 250 ms. The interpolator set on the whole AnimatorSet slows both motions toward the end.
 */
package com.rallevel.library.widget.dialog.animation.bottomenter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 从底部滑入并淡入，减速停下
 */
public class BottomEnterAnim extends BaseAnimatorSet {

    public BottomEnterAnim() {
        duration = 250;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", offscreenHeight(view), 0f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }
}
