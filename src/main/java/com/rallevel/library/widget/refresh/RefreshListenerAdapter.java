/*
 * Default RefreshListener with empty callbacks: a pull down may start only when no visible view in
 * the content can scroll further up, and a pull up never starts.
 */
package com.rallevel.library.widget.refresh;

import android.view.View;
import android.view.ViewGroup;

/**
 * 默认实现：内容到顶时可下拉刷新，不加载更多
 */
public abstract class RefreshListenerAdapter implements RefreshListener {

    @Override
    public void onRefresh(RefreshFrameLayout frame) {
    }

    @Override
    public void onLoadMore(RefreshFrameLayout frame) {
    }

    @Override
    public boolean canRefresh(RefreshFrameLayout frame, View content, View header) {
        // Direction -1 asks about scrolling toward the top, so a list scrolled down blocks the
        // pull.
        return !canScroll(content, -1);
    }

    @Override
    public boolean canLoadMore(RefreshFrameLayout frame, View content, View header) {
        return false;
    }

    /**
     * True when content, or any visible view inside it, can still scroll in that direction
     * (-1 up, 1 down).
     */
    static boolean canScroll(View view, int direction) {
        // Hidden views and their subtrees are skipped, e.g. an INVISIBLE list doesn't block the
        // pull.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first; the first scrollable descendant answers true.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
