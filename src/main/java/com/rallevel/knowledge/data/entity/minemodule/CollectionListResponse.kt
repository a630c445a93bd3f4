/*
 * Holds one page of CollectionBean records with its paging counters.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep

/**
 * All six fields are nullable, so callers must null-check records before iterating.
 */
@Keep
data class CollectionListResponse(val records: List<CollectionBean>?,
                                  val total: Int?,
                                  val size: Int?,
                                  val current: Int?,
                                  val searchCount: Boolean?,
                                  val pages: Int?)
