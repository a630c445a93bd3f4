/*
 * Decides child visibility on every measure pass, just before FrameLayout measures. A child counts
 * as bound if it is, or anywhere contains, a RecyclerView whose adapter is set. Because the check
 * repeats on each pass, the visible children follow whichever adapters are set at that moment.
 */
package com.rallevel.knowledge.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 共用列表布局（view_base_ptr_rcv）的容器：布局里放着各页面各自的刷新控件和列表，
 * 只显示列表已设置 adapter 的那一个，其余隐藏，免得它们叠在上面拦截触摸
 */
public class BoundListFrameLayout extends FrameLayout {

    public BoundListFrameLayout(Context context) {
        super(context);
    }

    public BoundListFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundListFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until some list has its adapter every child stays as inflated.
        boolean anyBound = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (hasBoundList(getChildAt(i))) {
                anyBound = true;
                break;
            }
        }
        if (anyBound) {
            // For example, child A holding a list with an adapter and child B holding a list
            // without one give A VISIBLE and B GONE. If two children are both bound, both stay
            // visible.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setVisibility(hasBoundList(child) ? VISIBLE : GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Searches depth-first through nested view groups and stops at the first RecyclerView that has
     * an adapter. A RecyclerView returns at the first check, so its own children are never
     * searched.
     */
    private static boolean hasBoundList(View view) {
        if (view instanceof RecyclerView) {
            return ((RecyclerView) view).getAdapter() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasBoundList(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
