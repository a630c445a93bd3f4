/*
 * Immutable record of one live broadcast, holding audience counts, prices, times, room and status
 * values, and writable through Java serialization.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Kept from shrinking and renaming; numbers default to zero, but the five nullable strings must be
 * passed explicitly.
 */
@Keep
data class Live(
        val buyV: Long = 0L, // 购买人数
        val cateId: Int = 0, // 类型
        val courseChapterId: Long = 0L, // 课程的当前直播章节id
        val description: String?,
        val end: Long = 0, // 结束时间
        val id: Long = 0L, // 主键
        val logoFileUrl: String?, // 图片
        val logoThumbFileUrl: String?, // 缩略图
        val name: String?, // 标题
        val ol: Long = 0L, // 在线人数
        val onSitePrice: Double = 0.0,
        val onlinePrice: Double = 0.0,
        val over: Int = 0, // 直播是否结束
        val pv: Long = 0L, // 观看次数
        val roomId: String?, // 房间id
        val start: Long = 0L, // 开始时间戳
        val status: Int = 0, // 状态
        val uv: Long = 0L // 累计人数
): Serializable
