/*
 * Holds one layout resource id per non-content MultiStateLayout state and maps a state number to
 * it; each setter returns the same object for chaining.
 */
package com.rallevel.library.widget.statelayout.config

/**
 * MultiStateLayout 的全局状态布局配置，setter 可链式调用
 */
class StateLayoutConfiguration {

    /**
     * 0 means unset; MultiStateLayout then skips that state and keeps showing the current one.
     */
    private var loadingLayoutId = 0
    private var emptyLayoutId = 0
    private var serverErrorLayoutId = 0
    private var networkErrorLayoutId = 0

    fun setLoadingLayout(layoutId: Int): StateLayoutConfiguration {
        loadingLayoutId = layoutId
        return this
    }

    fun setEmptyLayout(layoutId: Int): StateLayoutConfiguration {
        emptyLayoutId = layoutId
        return this
    }

    fun setServerErrorLayout(layoutId: Int): StateLayoutConfiguration {
        serverErrorLayoutId = layoutId
        return this
    }

    fun setNetworkErrorLayout(layoutId: Int): StateLayoutConfiguration {
        networkErrorLayoutId = layoutId
        return this
    }

    /**
     * 1 empty, 2 loading, 3 server error, 4 network error; 0 (no layout) for content or an unset state.
     */
    fun getLayoutId(state: Int): Int {
        // Numbers outside 1 to 4, such as 5 or -1, fall through to 0.
        return when (state) {
            1 -> emptyLayoutId
            2 -> loadingLayoutId
            3 -> serverErrorLayoutId
            4 -> networkErrorLayoutId
            else -> 0
        }
    }
}
