package com.rallevel.library.widget.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.rallevel.library.widget.dialog.animation.BaseAnimatorSet;

/**
 * 弹窗基类
 * <p>
 * The content comes from onCreateView() (by default createView()) and is set up once by
 * initViews(); setUiBeforeShow() runs on every show. The window is sized by widthScale (0 wraps
 * the content) and dimmed by dimAmount; showAnim / dismissAnim play on the content, and the
 * dialog is really dismissed when the dismiss animation ends.
 */
@SuppressWarnings("unchecked")
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    protected int gravity = Gravity.CENTER;

    private View contentView;
    private BaseAnimatorSet showAnim;
    private BaseAnimatorSet dismissAnim;
    private float widthScale = 0.85f;
    private float dimAmount = 0.5f;
    private boolean dimEnabled = true;
    private float alpha = 1f;
    private boolean dismissing;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 创建弹窗内容
     */
    public View onCreateView() {
        return createView();
    }

    /**
     * The other name of onCreateView(); a dialog overrides one of the two.
     */
    public View createView() {
        throw new IllegalStateException(getClass().getName() + " must override onCreateView() or createView()");
    }

    /**
     * 初始化视图，在内容创建后调用一次
     */
    protected void initViews() {
    }

    /**
     * 每次显示前调用
     */
    public void setUiBeforeShow() {
    }

    /**
     * Runs after the window is shown, for animations of the content itself.
     */
    protected void startAnimation() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = onCreateView();
        setContentView(contentView);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforeShow();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            params.width = widthScale == 0f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (screenWidth * widthScale);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = gravity;
            params.alpha = alpha;
            if (dimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                params.dimAmount = dimAmount;
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(params);
        }
        dismissing = false;
        if (showAnim != null && contentView != null) {
            showAnim.playOn(contentView);
        }
        startAnimation();
    }

    @Override
    public void dismiss() {
        if (dismissAnim == null || contentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        dismissAnim.onEnd(this::superDismiss).playOn(contentView);
    }

    private void superDismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public T showAnim(BaseAnimatorSet showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        this.dismissAnim = dismissAnim;
        return (T) this;
    }

    public T setShowAnimation(BaseAnimatorSet showAnim) {
        return showAnim(showAnim);
    }

    public T setDismissAnimation(BaseAnimatorSet dismissAnim) {
        return dismissAnim(dismissAnim);
    }

    /**
     * Window width as a share of the screen width; 0 wraps the content.
     */
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    public T setWidthScale(float widthScale) {
        return widthScale(widthScale);
    }

    /**
     * 背景变暗程度，0 到 1
     */
    public T dimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return (T) this;
    }

    public T setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return (T) this;
    }

    /**
     * Opacity of the whole dialog window, 0 to 1.
     */
    public T setAlpha(float alpha) {
        this.alpha = alpha;
        return (T) this;
    }
}
