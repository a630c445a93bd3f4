// Stand-in for XPopup (not served here): only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * 依附在 atView 旁的文字列表，点中一项回调 OnSelectListener(position, text) 并关闭。
 */
public class AttachListPopupView extends BasePopupView {
    private String[] data = new String[0];
    private int[] iconIds;
    private OnSelectListener selectListener;

    public AttachListPopupView(Context context) {
        super(context);
    }

    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        this.data = data == null ? new String[0] : data;
        this.iconIds = iconIds;
        return this;
    }

    public AttachListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected int getContentGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /**
     * The items are plain TextViews in a LinearLayout that cannot scroll, unlike the library's
     * list, which scrolls.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = dp(12);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(data[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(0xff333333);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            if (iconIds != null && i < iconIds.length && iconIds[i] != 0) {
                item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                item.setCompoundDrawablePadding(padding);
            }
            item.setOnClickListener(v -> {
                if (selectListener != null) selectListener.onSelect(position, data[position]);
                if (popupInfo == null || Boolean.TRUE.equals(popupInfo.autoDismiss)) dismiss();
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentContainer.addView(list);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (popupInfo == null || popupInfo.atView == null || contentContainer == null) return;
        // 按 atView 在屏幕上的位置摆放列表
        int[] self = new int[2];
        int[] anchor = new int[2];
        getLocationOnScreen(self);
        popupInfo.atView.getLocationOnScreen(anchor);
        int x = anchor[0] - self[0];
        int y = anchor[1] - self[1];
        // Only PopupPosition.Top puts the list above atView; unlike XPopup, which also flips it
        // above when there is too little room below, this stub places it below in every other
        // case.
        if (popupInfo.popupPosition == PopupPosition.Top) {
            y -= contentContainer.getHeight();
        } else {
            y += popupInfo.atView.getHeight();
        }
        contentContainer.setTranslationX(Math.max(0, Math.min(x, getWidth() - contentContainer.getWidth())));
        contentContainer.setTranslationY(Math.max(0, y));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
