/*
 * Socket.IO listener that logs onLivePublishDone, appending the first event argument's toString if
 * one exists and ignoring the rest.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.emitter.Emitter

object SocketPublishDoneListener : Emitter.Listener {
    override fun call(vararg objects: Any) {
        if (objects.isNotEmpty()) {
            LogUtils.i("Socket", "onLivePublishDone" + objects[0].toString())
        } else {
            LogUtils.i("Socket", "onLivePublishDone")
        }
    }
}
