/*
 * Resizes a page's root view while the soft keyboard is up. setup attaches a global layout
 * listener that compares the bottom of the visible window frame with the root view's height, then
 * shrinks or restores the layout height. The helper stays alive only through that listener, which
 * is never removed.
 */
package com.rallevel.library.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 沉浸式(透明状态栏)页面中 adjustResize 不生效时，随软键盘显示/隐藏调整根布局高度，
 * 让底部输入框始终露在键盘上方
 */
public class RootLayoutHelper {

    private final View rootView;
    private int usableHeightPrevious;
    private int originalHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    private RootLayoutHelper(View rootView) {
        this.rootView = rootView;
        if (rootView.getLayoutParams() != null) {
            originalHeight = rootView.getLayoutParams().height;
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeIfNeeded();
            }
        });
    }

    public static void setup(View rootView) {
        if (rootView != null) {
            new RootLayoutHelper(rootView);
        }
    }

    private void resizeIfNeeded() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        // Skipping unchanged values stops the requestLayout below from looping through further
        // layout passes; the first pass always runs because the stored value starts at 0.
        if (usableHeight == usableHeightPrevious) return;
        usableHeightPrevious = usableHeight;
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params == null) return;
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - usableHeight;
        // A gap of more than a quarter of the root height counts as a keyboard. With height 2000
        // and visible bottom 1200, the gap is 800, which exceeds 500, so the view is cut to 1200
        // minus its own top on screen.
        if (keyboardHeight > screenHeight / 4) {
            // 键盘弹出：根布局高度缩到键盘上沿
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            params.height = Math.max(0, usableHeight - location[1]);
        } else {
            // Restores the height captured at setup, or MATCH_PARENT if the view had no layout
            // params then.
            params.height = originalHeight;
        }
        rootView.requestLayout();
    }
}
