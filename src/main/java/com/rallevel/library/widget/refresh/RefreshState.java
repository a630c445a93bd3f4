/*
 * Steps of a pull gesture in both directions, from rest through refreshing or completion.
 */
package com.rallevel.library.widget.refresh;

/**
 * 下拉刷新状态
 */
public enum RefreshState {
    RESET,
    PULL_TO_REFRESH,
    RELEASE_TO_REFRESH,
    REFRESHING,
    PULL_TO_LOAD,
    RELEASE_TO_LOAD,
    COMPLETE
}
