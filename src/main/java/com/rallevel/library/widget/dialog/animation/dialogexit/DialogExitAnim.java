/*
 * Shrinks the view from full size to 70% on both axes while fading it out. At 200 ms it is shorter
 * than the matching 300 ms enter.
 */
package com.rallevel.library.widget.dialog.animation.dialogexit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 中间弹窗收起：缩小并淡出
 */
public class DialogExitAnim extends BaseAnimatorSet {

    public DialogExitAnim() {
        duration = 200;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.7f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.7f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }
}
