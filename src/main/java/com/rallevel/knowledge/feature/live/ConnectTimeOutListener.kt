/*
 * Socket.IO listener that ignores its arguments and only logs "connectTimeOut" under the "Socket"
 * tag; one shared instance is provided.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.emitter.Emitter

internal class ConnectTimeOutListener : Emitter.Listener {

    companion object {
        val instance = ConnectTimeOutListener()
    }

    override fun call(vararg args: Any) {
        LogUtils.i("Socket", "connectTimeOut")
    }
}
