/*
 * Payload nested in Message.message: optional text plus counters that default to 0.
 */
package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep

@Keep
data class MessageObject(
        val message: String?,
        val thumbsUpNum: Int = 0,
        val thumbsUpCount: Int = 0,
        val questionCount: Int = 0,
        val onlineUserNum: Int = 0
)
