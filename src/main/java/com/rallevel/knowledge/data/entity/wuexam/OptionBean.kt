/*
 * Describes one answer option. Its selection flag is mutable and starts false, and name is never
 * null.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class OptionBean(
        val id: Long?,
        val questionId: Long?,
        var isSelected: Boolean = false,
        val name: String
) : Serializable
