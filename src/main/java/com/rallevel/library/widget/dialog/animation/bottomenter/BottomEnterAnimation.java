/*
 * Slides the view up to its place from one view height below, or from the screen height before
 * layout, over the base 300 ms.
 */
package com.rallevel.library.widget.dialog.animation.bottomenter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 从底部滑入
 */
public class BottomEnterAnimation extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY", offscreenHeight(view), 0f));
    }
}
