/*
 * Holds the signed fields of a WeChat Pay order, and WxPayManager.pay copies each one unchanged
 * into a PayReq.
 */
package com.rallevel.knowledge.data.listener

data class WXPay(val appId: String?, val partnerId: String?,
                 val prepayId: String?, val nonceStr: String?,
                 val timeStamp: String?, val packageValue: String?,
                 val sign: String?)
