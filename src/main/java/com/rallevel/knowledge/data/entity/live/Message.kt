/*
 * Models one live-room message and returns messageType as its list item type, so a multi-item
 * adapter can choose a row layout for each entry.
 */
package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity

@Keep
data class Message(
        val message: MessageObject?,
        val username: String?,
        val uid: Long = 0,
        val id: Long = 0,
        val timestamp: Long = 0,
        val type: String?,
        val event: String?,
        val avatar: String?,
        val roomId: String?,
        var messageType: Int = 0,
        var userType: Int = 1
) : MultiItemEntity {

    /**
     * Values for messageType: an entry is SYSTEM by default (0) unless set to CHAT.
     */
    companion object {
        const val SYSTEM = 0
        const val CHAT = 1
    }

    override fun getItemType(): Int = messageType
}
