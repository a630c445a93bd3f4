/*
 * Order summary of two amounts, a browse count and text; only browseCount may be omitted, and it
 * defaults to zero.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

@Keep
data class OrderBody(
        val amount: Double,
        val purchaseAmount: Double,
        val browseCount: Long = 0,
        val coverUrl: String?,
        val title: String?,
        val name: String?
)
