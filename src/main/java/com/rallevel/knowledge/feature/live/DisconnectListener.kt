package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.l
import io.socket.emitter.Emitter

internal class DisconnectListener : Emitter.Listener {

    companion object {
        val instance = DisconnectListener()
    }

    override fun call(vararg args: Any) {
        // Only logs under the Socket tag; args are ignored and nothing reconnects.
        l.b("Socket", "disconnect")
    }
}
