/*
 * Shows the update prompt with content text, an update-now button and a later button. Callers may
 * set the content, forced mode and listener before or after the dialog is shown. Each setter
 * stores the value in a field and touches a view only if it exists, and initViews, run from
 * onCreate, applies the stored values once the layout is inflated. Clicks go to an
 * UpdateClickListener, and only the later button closes the dialog itself.
 */
package com.rallevel.knowledge.manager.appupdate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevel.knowledge.R;

/**
 * 更新提示对话框
 */
public class UpdateDialog extends Dialog {

    private Context context;
    private String content;
    private String prompt;

    private TextView titleView;  //title
    private TextView contentView; //更新内容
    private TextView contentPromptView;//更新提示
    private TextView updateNowButton; //立即更新
    private TextView laterButton;  // 以后再说
    private boolean forced = false;
    private UpdateClickListener listener;

    public UpdateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Null or empty content is ignored, so any earlier text stays in place.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (contentView != null) {
                contentView.setText(content);
            }
            this.content = content;
        }
    }

    public void setListener(UpdateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Forced mode blocks cancelling by back press or outside touch and hides the later button,
     * leaving update-now as the only button shown.
     */
    public void setForced(boolean forced) {
        this.forced = forced;
        if (forced) {
            this.setCancelable(false);
            if (laterButton != null) {
                laterButton.setVisibility(View.GONE);
            }
        } else {
            this.setCancelable(true);
            if (laterButton != null) {
                laterButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public TextView getUpdateNowButton() {
        return updateNowButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除周围空白
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog_layout);
        //去除window 背景
        getWindow().setBackgroundDrawable(new BitmapDrawable(null, ""));

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = dm.widthPixels * 1;
        getWindow().setAttributes(p);

        getWindow().setGravity(Gravity.CENTER);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.update_title);
        contentView = (TextView) findViewById(R.id.update_content);
        updateNowButton = (TextView) findViewById(R.id.update_now);
        laterButton = (TextView) findViewById(R.id.update_later);
        contentPromptView = (TextView) findViewById(R.id.update_content_prompt);

        updateNowButton.setOnClickListener(this::onUpdateNowClicked);
        laterButton.setOnClickListener(this::onLaterClicked);
        //initial
        if (forced) {
            laterButton.setVisibility(View.GONE);
        } else {
            laterButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
        }

        if (!TextUtils.isEmpty(prompt)) {
            contentPromptView.setText(prompt);
        }
    }

    /**
     * Does not dismiss, so the dialog stays open after update-now and the listener decides what
     * happens next.
     */
    private void onUpdateNowClicked(View view) {
        if (listener != null) {
            listener.onUpdateClick();
        }
    }

    private void onLaterClicked(View view) {
        if (listener != null) {
            listener.onLaterClick();
        }
        dismiss();
    }

    //回调
    public interface UpdateClickListener {

        void onUpdateClick();

        void onLaterClick();
    }
}
