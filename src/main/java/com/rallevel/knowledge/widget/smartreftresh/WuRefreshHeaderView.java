/*
 * A SmartRefreshLayout header built in code with the same row as the load-more footer, but 60dp
 * tall and with a spinner one third of that height. onStartAnimator shows the spinner and the
 * refreshing text. onFinish hides the spinner, shows the success or failure text and returns how
 * long to keep it. There is no no-more state, so the header always returns to the pull-down text.
 */
package com.rallevel.knowledge.widget.smartreftresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevel.knowledge.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 下拉刷新头部：下拉时提示下拉/释放，刷新中显示进度，结束时提示结果
 */
public class WuRefreshHeaderView extends LinearLayout implements RefreshHeader {

    private final TextView titleView;
    private final ProgressBar progressBar;

    public WuRefreshHeaderView(Context context) {
        this(context, null);
    }

    public WuRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 60dp, for example 180 px at density 3, which gives a 60 px spinner and a 30 px gap
        // before the text.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        progressBar = new ProgressBar(context);
        int size = height / 3;
        addView(progressBar, new LayoutParams(size, size));
        progressBar.setVisibility(View.GONE);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = size / 2;
        addView(titleView, params);
        titleView.setText(R.string.wu_refresh_pull_down);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText(R.string.wu_refresh_refreshing);
    }

    /**
     * @return 结果提示停留的毫秒数
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(View.GONE);
        titleView.setText(success ? R.string.wu_refresh_finish : R.string.wu_refresh_failed);
        // The pull-down text comes back at 800 ms, 300 ms after the 500 ms result period ends, so
        // it does not replace the result while that is still meant to be shown.
        postDelayed(() -> titleView.setText(R.string.wu_refresh_pull_down), 800);
        return 500;
    }
}
