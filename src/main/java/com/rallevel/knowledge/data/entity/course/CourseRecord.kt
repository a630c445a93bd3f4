package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

/**
 * 课程记录实体
 */
@Keep
data class CourseRecord(
        val buyV: Long = 0,
        val browseCount: Long = 0,
        val payType: Int = 0,
        val chapterCount: Int = 0,
        val coverUrl: String?,
        val id: Long = 0,
        val name: String?,
        val nickname: String?,
        val contentType: Int = 0,
        val title: String?,
        val purchaseAmount: Double = 0.toDouble(),
        val amount: Double = 0.toDouble(),
        val summary: String?
)
