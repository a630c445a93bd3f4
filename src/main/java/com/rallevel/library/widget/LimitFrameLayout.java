/*
 * FrameLayout that caps its measured height at maxHeight pixels by tightening the height spec
 * before the normal FrameLayout measurement runs.
 */
package com.rallevel.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可限制最大高度的 FrameLayout，maxHeight <= 0 时不限制
 */
public class LimitFrameLayout extends FrameLayout {

    private int maxHeight;

    public LimitFrameLayout(Context context) {
        this(context, null);
    }

    public LimitFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // requestLayout makes a new cap take effect on the next measure pass.
        requestLayout();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Only an unbounded spec, or one larger than the cap, is rewritten, and exact specs
            // stay exact. With a cap of 500, AT_MOST 800 becomes AT_MOST 500, EXACTLY 800 becomes
            // EXACTLY 500, and AT_MOST 300 is left alone.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
