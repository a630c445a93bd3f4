/*
 * Describes one exam: attachments, linked CourseBean entries, timing, scoring, attempt counts and
 * status codes. Numeric fields are non-null and default to 0 when a constructor call omits them,
 * while strings and lists stay nullable.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep
import com.rallevel.knowledge.data.entity.course.CourseBean

/**
 * Unlike WUExamCompleteBean, the Int and Long fields here need no null check. Flags such as
 * isSubmitPaper and isViewAnswer are plain Int codes, not Booleans.
 */
@Keep
data class WUExamDetailResponse(
        val examAttach: List<ExamAttachBean>?,
        val examCourseList: List<CourseBean>?,
        val id: Long = 0,
        val name: String?,
        val startDate: Long = 0,
        val endDate: Long = 0,
        val duration: Long = 0,
        val questionCount: Int =0,
        val viewType: Int = 0,
        val totalScore: Int = 0,
        val passScore: Int = 0,
        val paperStatus: Int = 0,
        val examTimes: Int = 0,
        val overExamTimes: Int = 0,
        val isSubmitPaper: Int = 0,
        val isViewAnswer: Int = 0,
        val description: String?,
        val paperStatusName: String?,
        val examScopeName: String?,
        val type: Int = 0,
        val status: Int = 0,
        val notice: String?,
        val mode: String?,
        val examStatus: Int = 0,
        val examStatusName: String?,
        val durationType: Int = 0
)
