package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

/**
 * 视频弹幕数据实体
 */
@Keep
data class DanMuResponse(
        var content: String?,
        var time: Long = 0,
        var color: String?
)
