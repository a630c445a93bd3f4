package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

/**
 * 充值币种
 */
@Keep
data class CoinResponse
    (
    val code: String?,
    val coin: Int = 0,
    val createdDate: List<Int>,
    val id: Int = 0,
    var isSelected: Boolean = false,
    val price: Double = 0.0,
    val seq: Int = 0
) {
}
