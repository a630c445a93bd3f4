/*
 * A ViewPager whose swipe paging is off by default and can be switched on with setScroll. While it
 * is off, the pager neither intercepts touches nor pages, so child views still get their events.
 */
package com.rallevel.knowledge.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * des:可禁止左右滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    private boolean scrollEnabled = false;

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Not intercepting leaves the gesture to the page's children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            // Returning true consumes the touch without passing it to ViewPager, so dragging
            // cannot change pages. Page changes made from code are unaffected.
            return true;
        }
    }

    /**
     * 是否可以滚动
     */
    public void setScroll(boolean canScroll){
        // Takes effect from the next touch event.
        scrollEnabled = canScroll;
    }
}
