/*
 * Holds a list of BoughtOrderBean records together with the paging counters current, pages, size
 * and total.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean

/**
 * Unlike every other field here, searchCount is a non-nullable Boolean.
 */
@Keep
data class BoughtOrderResponse(val current: Int?,
                               val pages: Int?,
                               val size: Int?,
                               val total: Int?,
                               val searchCount: Boolean,
                               val records: List<BoughtOrderBean>?)
