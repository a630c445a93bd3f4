/*
 * Describes one exam question along with its options and the user's answer. Within this class only
 * answered is mutable, and it starts false. The other fields are read-only and nullable.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class ExamPaperQuestion(

        var answered: Boolean = false,
        val id: Long?,
        val paperId: Long?,
        val examId: Long?,
        val seq: Long?,
        val type: Int?,
        val subject: String?,
        val score: Long?,
        val userAnswer: String?,
        val isTimeout: String?,
        val optionList: List<OptionBean>?
) : Serializable
