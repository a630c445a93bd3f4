/*
 * Holds a list of MessageNoticeBean records together with current, pages, size, total and
 * searchCount values; every field is nullable.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep

import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeBean

@Keep
data class MessageNoticesResponse(
        val current: Int?,
        val pages: Int?,
        val size: Int?,
        val total: Int?,
        val searchCount: Boolean?,
        val records: List<MessageNoticeBean>?
)
