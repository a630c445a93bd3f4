package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.LogUtils
import io.socket.client.Ack

class AckListener : Ack {
    override fun call(vararg objects: Any) {
        // Only objects[0] reaches LogUtils.i; any further ack arguments are ignored.
        if (objects.isNotEmpty()) {
            LogUtils.i("Socket", "Ack" + objects[0])
        } else {
            LogUtils.i("Socket", "Ack")
        }
    }
}
