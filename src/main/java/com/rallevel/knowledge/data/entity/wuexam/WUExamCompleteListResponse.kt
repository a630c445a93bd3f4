/*
 * Wraps one page of WUExamCompleteBean records with nullable paging counters; unlike the bean,
 * this wrapper is not Serializable.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep

@Keep
data class WUExamCompleteListResponse(
        val records: List<WUExamCompleteBean>?,
        val total: Int?,
        val size: Int?,
        val current: Int?,
        val searchCount: Boolean?,
        val pages: Int?
)
