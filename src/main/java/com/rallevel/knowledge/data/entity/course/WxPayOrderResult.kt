/*
 * Payment order fields that are all non-null, carried optionally inside SubmitOrderResponse as
 * wxPayOrderResult.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

@Keep
data class WxPayOrderResult(
    val appId: String,
    val nonceStr: String,
    val packageValue: String,
    val partnerId: String,
    val prepayId: String,
    val sign: String,
    val timeStamp: String
)
