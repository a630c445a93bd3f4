package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep
import java.io.Serializable

/**
 * 直播预告 item; must stay Serializable, the month pages receive their lists through a Bundle.
 */
@Keep
data class LiveNotice(
        //直播名称
        val name: String?,
        //直播简介
        val description: String?,
        //直播时间
        val noticeDate: Long = 0,
        //直播嘉宾
        val guests: MutableList<Guest>,
        //H5详情地址
        val h5url: String?
) : Serializable
