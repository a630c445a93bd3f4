// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /**
     * 返回 true 表示尾部自己显示"没有更多"。
     */
    default boolean setNoMoreData(boolean noMoreData) {
        return false;
    }
}
