/*
 * Describes one file attached to an exam. It is Serializable so it can be passed whole, and @Keep
 * keeps it through code shrinking.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class ExamAttachBean(
        val fileName: String?,
        val fileSize: Long = 0,
        val examId: Long = 0,
        val id: Long = 0,
        val fileUrl: String?,
        val createdDate: Long = 0
) : Serializable
