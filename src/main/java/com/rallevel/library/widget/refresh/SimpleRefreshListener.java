package com.rallevel.library.widget.refresh;

import android.view.View;

/**
 * 只下拉刷新。onRefreshBegin / checkCanDoRefresh are the same hooks as onRefresh / canRefresh
 * under their other names: override either.
 */
public abstract class SimpleRefreshListener extends RefreshListenerAdapter {

    @Override
    public void onRefresh(RefreshFrameLayout frame) {
        onRefreshBegin(frame);
    }

    public void onRefreshBegin(RefreshFrameLayout frame) {
    }

    @Override
    public boolean canRefresh(RefreshFrameLayout frame, View content, View header) {
        return checkCanDoRefresh(frame, content, header);
    }

    public boolean checkCanDoRefresh(RefreshFrameLayout frame, View content, View header) {
        return super.canRefresh(frame, content, header);
    }
}
