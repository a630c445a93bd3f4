package com.rallevel.knowledge.data.listener

/**
 * The pay screens build the WeChat pay request under this name; it has exactly WXPay's fields, which WxPayManager.pay takes.
 */
typealias WxPayInfo = WXPay
