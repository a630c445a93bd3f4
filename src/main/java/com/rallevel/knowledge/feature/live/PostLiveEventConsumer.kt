/*
 * Consumer that casts each item to Long? and posts a MessageEvent with code 1599 on the default
 * EventBus; the private constructor leaves the shared instance as the only one.
 */
package com.rallevel.knowledge.feature.live

import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

internal class PostLiveEventConsumer<T> private constructor() : Consumer<T> {

    companion object {
        val instance = PostLiveEventConsumer<Any>()
    }

    override fun accept(t: T) {
        postLiveEvent(t as Long?)
    }

    fun postLiveEvent(time: Long?) {
        EventBus.getDefault().post(MessageEvent(1599))
    }
}
