package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.emitter.Emitter

object SocketConnectTimeoutListener : Emitter.Listener {
    override fun call(vararg objects: Any) {
        // Ignores every event argument and passes a fixed text to LogUtils.i.
        LogUtils.i("Socket", "connectTimeOut")
    }
}
