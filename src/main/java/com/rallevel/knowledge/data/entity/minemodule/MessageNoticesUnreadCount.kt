/*
 * Has the same fields and types as MessageNoticesResponse: nullable current, pages, size, total,
 * searchCount and a MessageNoticeBean record list.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep

import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeBean

@Keep
data class MessageNoticesUnreadCount(
        val current: Int?,
        val pages: Int?,
        val size: Int?,
        val total: Int?,
        val searchCount: Boolean?,
        val records: List<MessageNoticeBean>?
)
