/*
 * Holds one page of report items with its paging counters; every counter and the record list may
 * be null, while searchCount must always be set.
 */
package com.rallevel.knowledge.data.entity.marketdata

import android.support.annotation.Keep
import com.rallevel.knowledge.feature.marketdata.bean.ReportItemBean

@Keep
data class ReportResponse(
        val current: Int?,
        val pages: Int?,
        val size: Int?,
        val total: Int?,
        val searchCount: Boolean,
        val records: List<ReportItemBean>?
)
