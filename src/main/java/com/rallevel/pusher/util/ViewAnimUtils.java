/*
 * Slides a view in from below or out downward while fading it; each method builds an AnimationSet
 * whose children share one interpolator and the DURATION length, then starts it on the view.
 */
package com.rallevel.pusher.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 直播控制面板的进出动画：从底部滑入、滑出
 */
public class ViewAnimUtils {

    private static final long DURATION = 250;

    public static void startEnterAnim(View view) {
        AnimationSet set = new AnimationSet(true);
        // Y goes from 1 to 0 view heights, so the view starts one full height below its laid-out
        // place and ends there.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
        set.addAnimation(new AlphaAnimation(0, 1));
        set.setDuration(DURATION);
        view.startAnimation(set);
    }

    /**
     * 动画设在 view 上（view.getAnimation()），调用方可以在动画结束时再隐藏
     */
    public static void startExitAnim(View view) {
        AnimationSet set = new AnimationSet(true);
        // Moves down by one full view height while alpha goes to 0; visibility is left unchanged
        // here.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
        set.addAnimation(new AlphaAnimation(1, 0));
        set.setDuration(DURATION);
        view.startAnimation(set);
    }
}
