/*
 * Sets up a BaseDialog for the bottom of the screen: gravity BOTTOM, a window as wide as the
 * screen, and slide-in and slide-out animations. Because all of this is set in the constructor,
 * subclasses can override it afterwards.
 */
package com.rallevel.library.widget.dialog.base;

import android.content.Context;
import android.view.Gravity;

import com.rallevel.library.widget.dialog.animation.bottomenter.BottomEnterAnimation;
import com.rallevel.library.widget.dialog.animation.bottomexit.BottomExitAnimation;

/**
 * 底部弹窗：全屏宽，贴底显示，默认从底部滑入滑出
 */
public abstract class BottomBaseDialog<T extends BaseDialog<T>> extends BaseDialog<T> {

    public BottomBaseDialog(Context context) {
        super(context);
        gravity = Gravity.BOTTOM;
        widthScale(1f);
        showAnim(new BottomEnterAnimation());
        dismissAnim(new BottomExitAnimation());
    }
}
