/*
 * Computes each item's offsets from its adapter position and the GridLayoutManager's span count,
 * using one column for any other layout manager. The column is the position modulo the span count.
 * Every row after the first gets spacing above it.
 */
package com.rallevel.knowledge.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing for the special-practice banks: spacing between columns and between rows, none on
 * the outer edges.
 */
public class SpecialPracticeGridItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Context context;

    public SpecialPracticeGridItemDecoration(float space, Context context) {
        // Truncated to whole pixels, so 12.7 becomes 12.
        this.spacing = (int) space;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, leaves outRect as it was
        // passed in.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int column = pos % spanCount;
        // 每列左右间距合计相同，各列宽度一致
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // 第一行顶部不留间距
        outRect.top = pos < spanCount ? 0 : spacing;
        outRect.bottom = 0;
    }
}
