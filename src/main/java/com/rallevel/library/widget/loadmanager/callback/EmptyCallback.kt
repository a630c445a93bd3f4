/*
 * Supplies the empty-data layout resource from onCreateView and overrides nothing else.
 */
package com.rallevel.library.widget.loadmanager.callback

import com.rallevel.library.R

/**
 * 空数据
 *
 *
 */
class EmptyCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.lib_view_empty
    }

}
