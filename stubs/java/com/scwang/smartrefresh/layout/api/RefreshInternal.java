// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * 头部/尾部的公共部分：提供自身 View，并在开始、结束时收到通知。
 */
public interface RefreshInternal {
    View getView();

    default void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    /**
     * 返回结束动画的时长（毫秒）。
     */
    default int onFinish(RefreshLayout refreshLayout, boolean success) {
        return 0;
    }
}
