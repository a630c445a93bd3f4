/*
 * Lays the children in one row, the first at the layout's width and the rest past its right edge,
 * and shows those trailing children by scrolling the whole layout horizontally. Horizontal moves
 * past the touch slop are intercepted and followed between 0 and the summed menu width, and on
 * release a Scroller animates to fully open or closed depending on which half the scroll is in.
 * computeScroll applies each animated step, and detaching resets the scroll to 0.
 */
package com.rallevel.library.widget.swipeitemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单条目：第一个子 View 是内容，其后的子 View 是藏在右侧的菜单，左滑打开、右滑或 closeMenu() 关闭
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Drives the open and close animations; computeScroll reads its position.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private float downX;
    private float lastX;
    /**
     * True once the finger has moved past the slop horizontally; cleared on DOWN in
     * onInterceptTouchEvent and on release.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int getMenuWidth() {
        int width = 0;
        // Index 0 is the content; visible menus add up, e.g. 200 and 150 give 350, the furthest
        // the layout scrolls.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row takes the spec's size whatever its mode, and its height comes from the content
        // alone.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        // Menus take the content's height.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed width is used as is; wrap or match width is measured up to the layout's
            // width.
            int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child starts where the previous one ended; GONE ones take no space, matching
            // getMenuWidth.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                if (!scroller.isFinished()) {
                    // Stops a running open or close, so the finger catches the menu where it is.
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel is checked; vertical movement alone is never intercepted.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content while the menu is open only closes it.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    // With scrollX 300 on a 1080 px row, content shows where x < 780; an UP there
                    // closes and is consumed.
                    closeMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Claims DOWN so the following moves reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // The finger moving left by 40 px scrolls 40 px further open.
                    int scrollX = (int) (getScrollX() + lastX - ev.getX());
                    // Clamped between closed (0) and fully open (menu width).
                    scrollTo(Math.max(0, Math.min(scrollX, getMenuWidth())), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half the menu opens, e.g. 200 of 350 opens and 150 closes.
                    if (getScrollX() > getMenuWidth() / 2) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void openMenu() {
        smoothScrollTo(getMenuWidth());
    }

    public void closeMenu() {
        smoothScrollTo(0);
    }

    public boolean isMenuOpen() {
        // Also true while partly open or still animating.
        return getScrollX() > 0;
    }

    private void smoothScrollTo(int x) {
        // Scrolls from the current position over 250 ms; invalidate leads to computeScroll moving
        // it.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Each step invalidates again until the scroller finishes.
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row comes back closed.
        scroller.abortAnimation();
        // The abort above keeps computeScroll from moving it off 0 again.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
