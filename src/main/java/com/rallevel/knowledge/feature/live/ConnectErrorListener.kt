package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.l
import io.socket.emitter.Emitter

internal class ConnectErrorListener : Emitter.Listener {

    companion object {
        val instance = ConnectErrorListener()
    }

    override fun call(vararg args: Any) {
        // Only the event name is logged; args are never read.
        l.b("Socket", "connectError")
    }
}
