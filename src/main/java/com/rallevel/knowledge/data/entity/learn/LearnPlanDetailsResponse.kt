/*
 * Describes one learning plan: its counts, progress, time window and stages. Because it is
 * Serializable, every Stage and StageDetail reached through stageList must also serialize.
 */
package com.rallevel.knowledge.data.entity.learn

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Counts and ids fall back to 0 when omitted. stageList has no default and must be passed as a
 * non-null list. onStudentList is the only var.
 */
@Keep
data class LearnPlanDetailsResponse(
    /**
     * 简介
     */
    val brief: String?,
    /**
     * 评论数
     */
    val comment: Int = 0,
    /**
     * 已通过人数
     */
    val passUserSum: Int = 0,
    /**
     * 参与人数
     */
    val totalUserSum: Int = 0,
    /**
     * 关注状态，0：未关注，1已关注
     */
    val followOrder: Int = 0,
    /**
     * 已通过任务点数
     */
    val passPointSum: Int = 0,
    /**
     * 点总数
     */
    val pointNum: Int = 0,
    /**
     * 封面地址
     */
    val coverUrl: String?,
    /**
     * 结束时间戳，毫秒
     */
    val endTime: Long?,
    /**
     * 计划ID
     */
    val id: Long = 0,
    /**
     * 计划名称
     */
    val name: String?,
    var onStudentList: Int = 0,
    /**
     * 完成进度，例如0.1表示10%
     */
    val process: Double = 0.0,
    /**
     * 阶段任务列表
     */
    val stageList: MutableList<Stage>,
    /**
     * 阶段数
     */
    val stageNum: Int = 0,
    /**
     * 开始时间戳，毫秒
     */
    val startTime: Long?
):Serializable
