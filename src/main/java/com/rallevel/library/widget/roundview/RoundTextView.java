/*
 * TextView whose background comes from a RoundViewDelegate, applied after construction and again
 * after each layout.
 */
package com.rallevel.library.widget.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角 TextView，背景由 RoundViewDelegate 绘制
 */
public class RoundTextView extends TextView {

    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
        // First application, before the view has a height.
        delegate.setBgSelector();
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout, so a half-height radius tracks size changes.
        delegate.setBgSelector();
    }
}
