package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

/**
 * 发起支付返回的参数
 */
@Keep
data class AddOrderResponse(
        /**
         * 支付金额
         */
        val amount: Double = 0.0,
        val body: String?,
        val createdBy: Long = 0,
        val createdDate: Long = 0,
        /**
         * 订单Id
         */
        val id: Long = 0,
        val lastModifiedBy: Long = 0,
        val lastModifiedDate: Long = 0,
        val mobile: String?,
        val onSiteAddr: String?,
        /**
         * 交易订单号
         */
        val outTradeNo: String?,
        val ownerId: Long = 0,
        val paidDate: Long = 0,
        val payDate: Long = 0,
        val remark: String?,
        /**
         * 支付状态
         */
        val state: Int = 0,
        /**
         * 支付目标 Id
         */
        var targetId: Long = 0,
        /**
         * 支付目标类型
         */
        var targetType: Int = 0,
        /**
         * 支付的目标 图片
         */
        val thumb: String?,
        /**
         * 支付的目标 标题
         */
        val title: String?,
        /**
         * 第三方支付的订单号
         */
        val transactionId: String?
) : Serializable
