package com.rallevel.knowledge.data.entity.learn

import android.support.annotation.Keep
import java.io.Serializable

/**
 *  学习项任务 事件实体
 */
@Keep
data class TaskEvent(
        /**
         * 学习项ID
         */
        var stageId: Long = 0L,
        var time: Int = 0
) : Serializable
