package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep

/**
 * @Description 聊天历史记录
 */
@Keep
data class LiveChatHistory(
        var records: MutableList<HistoryMessage>?)
