/*
 * A SmartRefreshLayout footer built in code: a hidden progress spinner and a text, centred in a
 * horizontal row. The refresh layout drives it through onStartAnimator, onFinish and
 * setNoMoreData. All three read the noMoreData flag, so once it is set the footer keeps the
 * no-more text. From then on it never shows the spinner or a result text.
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
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 上拉加载底部：上拉提示，加载中显示进度，没有更多数据时只显示提示且不再加载
 */
public class WuLoadMoreFooterView extends LinearLayout implements RefreshFooter {

    private final TextView titleView;
    private final ProgressBar progressBar;
    private boolean noMoreData = false;

    public WuLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public WuLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 50dp in pixels, for example 150 px at density 3. The spinner is two fifths of that, 60
        // px, and the text sits half a spinner, 30 px, to its right.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        progressBar = new ProgressBar(context);
        int size = height * 2 / 5;
        addView(progressBar, new LayoutParams(size, size));
        progressBar.setVisibility(View.GONE);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = size / 2;
        addView(titleView, params);
        titleView.setText(R.string.wu_load_more_pull_up);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * @return true：已处理没有更多数据的状态
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Only a change updates the view, so repeated calls with the same value leave the text
        // alone. Clearing the flag brings back the pull hint.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            progressBar.setVisibility(View.GONE);
            titleView.setText(noMoreData ? R.string.wu_load_more_nothing : R.string.wu_load_more_pull_up);
        }
        return true;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (!noMoreData) {
            progressBar.setVisibility(View.VISIBLE);
            titleView.setText(R.string.wu_load_more_loading);
        }
    }

    /**
     * @return 结果提示停留的毫秒数
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(View.GONE);
        if (noMoreData) {
            // 0 ms, since there is no result text to keep; the no-more text stays.
            return 0;
        }
        titleView.setText(success ? R.string.wu_load_more_finish : R.string.wu_load_more_failed);
        // Back to the pull hint once the footer has slid away, ready for the next pull.
        postDelayed(() -> {
            if (!this.noMoreData) {
                titleView.setText(R.string.wu_load_more_pull_up);
            }
        }, 600);
        return 300;
    }
}
