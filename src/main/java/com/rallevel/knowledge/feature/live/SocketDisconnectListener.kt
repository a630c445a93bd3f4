package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.emitter.Emitter

object SocketDisconnectListener : Emitter.Listener {
    override fun call(vararg objects: Any) {
        // Event arguments are ignored; only this fixed text is passed to LogUtils.i.
        LogUtils.i("Socket", "disconnect")
    }
}
