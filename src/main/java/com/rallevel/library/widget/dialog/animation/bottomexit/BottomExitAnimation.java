/*
 * Slides the view down by its own height, or by the screen height before layout, over the base 300
 * ms.
 */
package com.rallevel.library.widget.dialog.animation.bottomexit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 向底部滑出
 */
public class BottomExitAnimation extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, offscreenHeight(view)));
    }
}
