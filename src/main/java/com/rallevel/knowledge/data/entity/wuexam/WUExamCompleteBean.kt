/*
 * Holds one completed-exam entry whose fields are all nullable, so every read needs a null check,
 * and is Serializable so it can pass through Java serialization.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class WUExamCompleteBean(
        val id: Long?,
        val examId: Long?,
        val name: String?,
        val examStatusName: String?,
        val code: String?,
        val score: Int?,
        val endDate: Long?,
        val status: Int?
) : Serializable
