package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

/**
 * List Response .
 */
@Keep
data class ListResponse<T>(
    val current: Int = 0,
    val pages: Int = 0,
    val records: List<T>?,
    val searchCount: Boolean = false,
    val size: Int = 0,
    val total: Int = 0
)
