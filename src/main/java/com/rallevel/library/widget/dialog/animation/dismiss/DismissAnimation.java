/*
 * Fades the view from opaque to invisible over 200 ms and does not change its scale or position.
 */
package com.rallevel.library.widget.dialog.animation.dismiss;

import android.animation.ObjectAnimator;
import android.view.View;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 淡出
 */
public class DismissAnimation extends BaseAnimatorSet {

    public DismissAnimation() {
        duration = 200;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }
}
