/*
 * Describes one pending exam entry with its ids, times and status; all fields are nullable.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep

import java.io.Serializable

/**
 * Serializable, so an entry can be written whole with Java serialization.
 */
@Keep
data class WUExamPendBean(
        val id: Long?,
        val examId: Long?,
        val name: String?,
        val examStatusName: String?,
        val code: String?,
        val startDate: Long?,
        val endDate: Long?,
        val type: Long?,
        val status: Int?)
    : Serializable {
}
