/*
 * Supplies the server-error layout resource from onCreateView and overrides nothing else.
 */
package com.rallevel.library.widget.loadmanager.callback

import com.rallevel.library.R

/**
 * 服务异常
 *
 *
 */
class ServerErrorCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.lib_view_server_error
    }

}
