/*
 * Order submission result in which only wxPayOrderResult may be null.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

@Keep
data class SubmitOrderResponse(
    val isPaid: Boolean,
    val outTradeNo: String,
    val wxPayOrderResult: WxPayOrderResult?
)
