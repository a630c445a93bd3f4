package com.rallevel.library.widget.refresh;

import android.view.View;

/**
 * 刷新与加载更多回调
 */
public interface RefreshListener {

    void onRefresh(RefreshFrameLayout frame);

    void onLoadMore(RefreshFrameLayout frame);

    /**
     * Asked when a pull down starts; true lets it go on.
     */
    boolean canRefresh(RefreshFrameLayout frame, View content, View header);

    /**
     * Asked when a pull up starts; true lets it go on.
     */
    boolean canLoadMore(RefreshFrameLayout frame, View content, View header);
}
