package com.rallevel.knowledge.data.entity.learn

import android.support.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * desc: 阶段详情
 */
@Keep
data class StageDetail(
    val finish: Int = 0, //是否完成（0:未完成;1:已完成）
    val durationType: Int = 0,//时长类型(1:小时；2:天)
    val duration: Int = 0,//预计耗时
    val examTimes: Int = 0,//阶段考试允许次数
    val linkType: Int = 0, //阶段类别（1:理论；2:答疑；3:计划；4:讲座；5:建模）
    val id: Long = 0, //步骤配置ID
    var learnPlanId: Long = 0,//要学习的目标模块ID
    var taskNo: Int = 0, //无需后台返回 ，UI数据 任务顺序
    var lastTaskForStage: Boolean = false, //无需后台返回 ，UI数据 是否为阶段的最后一个任务
    var isJoinLearn: Boolean = false, //无需后台返回 ，UI数据 是否已参加学习
    val process: Double = 0.0,//学习进度（数字1-100）
    val stageName: String?,//阶段名称
    val passScore: Double = 0.0,//阶段需要通过的分数
    val score: Double = 0.0, //阶段实际分数
    val stageId: Long = 0, //同一阶段下的步骤id 相同
    val contentType: Int,//阶段类型（1:直播；2:题库;3:问卷；4:资料；5:课件；6:考试）
    val targetId: Long = 0,//目标ID
    val targetName: String?,//目标名字
    val type: Int = 0, //阶段类型（1:直播；2:题库）
    var layoutType: Int = 1 // 无需后台返回，UI标记type
) : MultiItemEntity, Serializable {

    /**
     * The multi-item adapter picks this row's layout from layoutType. The backend never sends it
     * and it defaults to 1, so any other layout must be assigned before the list is bound.
     */
    override fun getItemType(): Int {
        return layoutType
    }
}
