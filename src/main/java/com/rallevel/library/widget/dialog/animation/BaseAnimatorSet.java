package com.rallevel.library.widget.dialog.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 弹窗动画基类：子类在 setAnimation 中向 animatorSet 加入属性动画
 */
public abstract class BaseAnimatorSet {

    protected long duration = 300;
    protected AnimatorSet animatorSet = new AnimatorSet();
    private Runnable endAction;

    /**
     * Adds the animators for view to animatorSet.
     */
    public abstract void setAnimation(View view);

    /**
     * endAction runs once when the animation ends or is canceled.
     */
    public BaseAnimatorSet onEnd(Runnable endAction) {
        this.endAction = endAction;
        return this;
    }

    /**
     * Puts view back to its plain state and starts the animation on it.
     */
    public void playOn(View view) {
        animatorSet.cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        final Runnable action = endAction;
        endAction = null;
        if (action != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                private boolean done;

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!done) {
                        done = true;
                        action.run();
                    }
                }
            });
        }
        animatorSet.start();
    }

    /**
     * The distance that takes view just below its own bottom edge, or the screen height before it
     * has been laid out.
     */
    protected static float offscreenHeight(View view) {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }
}
