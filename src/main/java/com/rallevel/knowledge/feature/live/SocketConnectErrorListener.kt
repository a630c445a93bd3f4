package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.emitter.Emitter

object SocketConnectErrorListener : Emitter.Listener {
    override fun call(vararg objects: Any) {
        // All arguments are ignored; LogUtils.i receives only the fixed text connectError.
        LogUtils.i("Socket", "connectError")
    }
}
