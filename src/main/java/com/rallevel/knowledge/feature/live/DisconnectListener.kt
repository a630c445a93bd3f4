/*
 * Socket.IO listener that ignores its arguments and only logs "disconnect" under the "Socket" tag;
 * one shared instance is provided.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.emitter.Emitter

internal class DisconnectListener : Emitter.Listener {

    companion object {
        val instance = DisconnectListener()
    }

    override fun call(vararg args: Any) {
        LogUtils.i("Socket", "disconnect")
    }
}
