// Stand-in for XPopup (not served here): only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * 从底部弹出、宽度铺满的弹窗。
 */
public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getContentWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
