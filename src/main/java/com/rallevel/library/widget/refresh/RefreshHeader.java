package com.rallevel.library.widget.refresh;

/**
 * 刷新头部的界面回调，由 RefreshFrameLayout.addRefreshHeader 登记
 */
public interface RefreshHeader {

    /**
     * percent is the pull distance against the refresh distance, 0 to 100.
     */
    void onMove(RefreshFrameLayout frame, boolean isDragging, byte percent, RefreshState state);

    void onReset(RefreshFrameLayout frame);

    void onRefreshing(RefreshFrameLayout frame);

    void onRefreshComplete(RefreshFrameLayout frame);

    /**
     * The finger left the screen.
     */
    void onPullEnd(RefreshFrameLayout frame);
}
