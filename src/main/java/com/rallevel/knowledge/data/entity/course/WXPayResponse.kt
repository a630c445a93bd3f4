/*
 * Payment response with eight nullable fields; backticks let the keyword package serve as a
 * property name.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

@Keep
data class WXPayResponse(
    val `package`: String?,
    val appId: String?,
    val iosPayUrl: String?,
    val isPaid: Boolean?,
    val nonceStr: String?,
    val paySign: String?,
    val signType: String?,
    val timeStamp: String?
)
