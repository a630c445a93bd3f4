package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep
import java.io.Serializable

/**
 * 直播预约信息数据汇集
 */
@Keep
data class M(
        val description: String?,
        val guests: List<Guest>?,
        val id: Long = 0L,
        val liveId: Long = 0L,
        val logoFileUrl: String?,
        val h5url: String?,
        val name: String?,
        val noticeDate: Long = 0L,
        val onSitePrice: Double = 0.0,
        val onlinePrice: Double = 0.0
) : Serializable
