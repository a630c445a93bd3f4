/*
 * Supplies the network-error layout resource from onCreateView and overrides nothing else.
 */
package com.rallevel.library.widget.loadmanager.callback

import com.rallevel.library.R

/**
 * 网络错误
 *
 *
 */
class NetworkErrorCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.lib_view_network_error
    }

}
