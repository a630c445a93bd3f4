/*
 * Groups a stage's id and name with a mutable list of StageDetail entries.
 */
package com.rallevel.knowledge.data.entity.learn

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Stage(
    val id: Long = 0,
    val name: String?,
    val stageDetailList: MutableList<StageDetail>
):Serializable
