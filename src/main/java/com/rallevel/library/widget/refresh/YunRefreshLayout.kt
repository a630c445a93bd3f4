/*
 * Refresh frame layout that, from every constructor, creates a YunRefreshHeader, assigns it as
 * headerView and registers it through addRefreshHeader. It keeps its own reference so
 * setViewBackgroundColor can forward a background resource to the header's root layout.
 */
package com.rallevel.library.widget.refresh

import android.content.Context
import android.util.AttributeSet

/**
 * 云朵加载
 *
 *
 */
class YunRefreshLayout : RefreshFrameLayout {

    private var header: YunRefreshHeader? = null

    constructor(context: Context?) : super(context) {
        initHeader()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initHeader()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initHeader()
    }

    private fun initHeader() {
        header = YunRefreshHeader(context)
        headerView = header
        addRefreshHeader(header)
    }

    fun setViewBackgroundColor(resid: Int) {
        header?.setViewBackgroundColor(resid)
    }

}
