/*
 * Consumer that casts each item to TextView and writes the online user count followed by "人在线".
 */
package com.rallevel.knowledge.feature.live

import android.widget.TextView
import com.rallevel.knowledge.data.entity.live.Message
import io.reactivex.functions.Consumer

internal class OnlineUserTextConsumer<T>(private val message: Message) : Consumer<T> {

    override fun accept(t: T) {
        bindText(t as TextView)
    }

    fun bindText(view: TextView) {
        // With onlineUserNum 12 this reads "12人在线"; a null inner message gives "null人在线".
        view.text = "${message.message?.onlineUserNum}人在线"
    }
}
