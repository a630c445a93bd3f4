/*
 * Has the same paging shape as the collection list, but its records are LearningHistoryBean items.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep
import com.rallevel.knowledge.feature.mine.learninghistory.type.LearningHistoryBean

/**
 * Every field, including searchCount, is nullable, unlike the bought-order response where
 * searchCount is required.
 */
@Keep
data class LearningHistoryResponse(val records: List<LearningHistoryBean>?,
                                   val total: Int?,
                                   val size: Int?,
                                   val current: Int?,
                                   val searchCount: Boolean?,
                                   val pages: Int?)
