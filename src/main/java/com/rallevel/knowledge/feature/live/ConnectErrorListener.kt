/*
 * Socket.IO listener that ignores its arguments and only logs "connectError" under the "Socket"
 * tag; one shared instance is provided.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.emitter.Emitter

internal class ConnectErrorListener : Emitter.Listener {

    companion object {
        val instance = ConnectErrorListener()
    }

    override fun call(vararg args: Any) {
        LogUtils.i("Socket", "connectError")
    }
}
