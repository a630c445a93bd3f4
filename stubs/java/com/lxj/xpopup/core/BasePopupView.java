// Stand-in for XPopup (not served here): only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 弹窗基类：show() 以铺满窗口的 Dialog 显示在 Activity 之上，内容来自 getImplLayoutId()，
 * 首次显示时 onCreate()，每次显示 onShow()，关闭后 onDismiss()。
 */
public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    protected FrameLayout contentContainer;
    private Dialog dialog;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * 内容在弹窗中的位置。
     */
    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    protected int getContentWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected void initPopupContent() {
        contentContainer = new FrameLayout(getContext());
        addView(contentContainer, new LayoutParams(getContentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, getContentGravity()));
        contentContainer.setClickable(true);
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentContainer, true);
        }
    }

    /**
     * Shows the popup at once in a full-screen Dialog with no open or close animation, unlike
     * XPopup, which animates the shadow and the content in and out.
     */
    public BasePopupView show() {
        if (isShow()) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        if (!created) {
            initPopupContent();
            created = true;
            onCreate();
        }
        setBackgroundColor(Boolean.TRUE.equals(popupInfo.hasShadowBg) ? 0x7F000000 : Color.TRANSPARENT);
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.setCancelable(Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed));
        dialog.setOnDismissListener(d -> {
            dialog = null;
            onDismiss();
        });
        dialog.show();
        onShow();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击内容以外的区域关闭
        if (event.getActionMasked() == MotionEvent.ACTION_UP && popupInfo != null
                && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) {
            dismiss();
        }
        return true;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }
}
