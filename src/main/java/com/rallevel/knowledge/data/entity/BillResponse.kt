package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Bill Response.
 */
@Keep
data class BillResponse
    (
    val amount: Double = 0.0,
    val id: Int?,
    val outTradeNo: String?,
    val payDate: String?,
    val payWayType: String?,
    val state: Int? = 0,
    val targetName: String?,
    val transactionId: String?,
    val transactionType: String?,
    val type: Int = 0
) : Serializable {
}
