/*
 * Adds vertical spacing around RecyclerView rows, leaving no gap at the list's top or bottom edge.
 */
package com.rallevel.knowledge.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AnswerOptionItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public AnswerOptionItemDecoration(float sapce) {
        // The fraction is dropped, so 12.8 becomes 12.
        this.spacing = (int) sapce;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // With spacing 10 and three items: position 0 gets top 0 and bottom 10, position 1 gets 10
        // and 10, and position 2 gets top 10 and bottom 0. Neighbouring rows therefore sit 20
        // apart.
        if (pos == 0) {
            outRect.top = 0;
            outRect.bottom = spacing;
        } else {
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
        // 最后一项底部不留间距
        if (parent.getAdapter().getItemCount() - 1 == pos) {
            outRect.bottom = 0;
        }
    }
}
