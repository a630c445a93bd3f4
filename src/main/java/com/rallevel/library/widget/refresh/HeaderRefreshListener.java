/*
 * Leaves onRefresh abstract for subclasses and turns pull-up loading off, while keeping the
 * adapter's scroll-based canRefresh.
 */
package com.rallevel.library.widget.refresh;

import android.view.View;

/**
 * 仅头部刷新：onRefresh 必须实现，上拉加载始终关闭
 */
public abstract class HeaderRefreshListener extends RefreshListenerAdapter {

    @Override
    public abstract void onRefresh(RefreshFrameLayout frame);

    @Override
    public boolean canLoadMore(RefreshFrameLayout frame, View content, View header) {
        return false;
    }
}
