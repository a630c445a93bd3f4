/*
 * Wraps one page of WuProposalBean records together with nullable paging figures: total, size,
 * current page and page count.
 */
package com.rallevel.knowledge.data.entity.wuproposal

import android.support.annotation.Keep

@Keep
data class WuProposalResponse(
        val records: List<WuProposalBean>?,
        val total: Int?,
        val size: Int?,
        val current: Int?,
        val searchCount:Boolean?,
        val pages: Int?
)
