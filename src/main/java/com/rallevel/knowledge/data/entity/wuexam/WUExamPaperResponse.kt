/*
 * Carries one exam paper's settings, times and question list as immutable values; every field is
 * nullable, so any may be absent.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep

import java.io.Serializable

@Keep
data class WUExamPaperResponse(
        val id: Long?,
        val paperId: Long?,
        val name: String?,
        val startDate: Long?,
        val endDate: Long?,
        val paperStartDate: Long?,//试卷开始时间
        val duration: Long?,//考试时长
        val description: String?,
        val notice: String?,
        val type: Int?,
        val mode: Int?,
        val durationType: Int?,
        val examStatus: Int?,
        val examStatusName: String?,
        val questionList: List<ExamPaperQuestion>?) : Serializable {

}
