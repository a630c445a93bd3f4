/*
 * Wraps one page of pending exam entries with nullable paging counters.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep

/**
 * Unlike its entries, this wrapper is not Serializable.
 */
@Keep
data class WUExamPendListResponse(
        val records: List<WUExamPendBean>?,
        val total: Int?,
        val size: Int?,
        val current: Int?,
        val searchCount: Boolean?,
        val pages: Int?)
