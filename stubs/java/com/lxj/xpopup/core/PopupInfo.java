// Stand-in for XPopup (not served here): only the members this app calls.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

/**
 * XPopup.Builder 收集的弹窗设置。
 */
public class PopupInfo {
    public Boolean hasShadowBg = true;
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean autoDismiss = true;
    public View atView;
    public PopupPosition popupPosition;
}
