/*
 * Pair of optional category ids; both are nullable and required at construction.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class MoreParam(
        val cateId: Int?, // 大类
        val catePId: Int? // 小类父类
): Serializable
