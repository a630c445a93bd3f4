// Stand-in for XPopup (not served here): only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * 居中显示的弹窗。
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
