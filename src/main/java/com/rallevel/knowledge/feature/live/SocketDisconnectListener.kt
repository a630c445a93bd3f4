package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.l
import io.socket.emitter.Emitter

object SocketDisconnectListener : Emitter.Listener {
    override fun call(vararg objects: Any) {
        // Event arguments are ignored; only this fixed text is passed to l.b.
        l.b("Socket", "disconnect")
    }
}
