/*
 * Immutable learning-plan record: progress, time span, stage count and text.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Numbers default to zero if omitted; each string must be passed, with null allowed.
 */
@Keep
data class LearnPlan(
        val id: Long = 0L,
        val process: Double = 0.0, // 学习进度
        val name: String?,
        val coverUrl: String?,
        val startTime: Long = 0L,
        val endTime: Long = 0L,
        val brief: String?, // 描述
        val stageNum: Int = 0, // 阶段数
        val comment: String? // 课程评价
) : Serializable
