package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep

/**
 * @Description 聊天历史消息
 */
@Keep
data class HistoryMessage(
        var uid: Long = 0,
        var userId: Long = 0,
        var createDate: Long = 0,
        var message: String?,
        var username: String?,
        var avatar: String?,
        var type: String?,
        var userType: Int = 1,
        var messageType: Int = 0,
        var mobile: String?)
