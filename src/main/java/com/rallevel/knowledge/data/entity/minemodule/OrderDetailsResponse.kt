/*
 * Holds the fields of one order record, covering amounts, dates, payment identifiers, the
 * purchased target and its state. Every property is a nullable var that defaults to null, so an
 * instance can be built with no arguments and filled in or changed afterwards.
 */
package com.rallevel.knowledge.data.entity.minemodule

data class OrderDetailsResponse(

        var amount: Double? = null,
        var body: String? = null,
        var chapterCount: Int? = null,
        var corpId: Int? = null,
        var createdBy: Int? = null,
        var createdDate: Long? = null,
        var fileUrl: String? = null,
        var id: Int? = null,
        var lastModifiedBy: Long? = null,
        var lastModifiedDate: Long? = null,
        var mobile: String? = null,
        var originalAmount: Double? = null,
        var outTradeNo: String? = null,
        var ownerId: Int? = null,
        var paidDate: Long? = null,
        var payDate: Long? = null,
        var prepayId: String? = null,
        var purchaseAmount: Double? = null,
        var remark: String? = null,
        var state: Int? = null,
        var targetId: Int? = null,
        var targetName: String? = null,
        var targetType: Int? = null,
        var thumb: String? = null,
        var payWayType: String? = null,
        var title: String? = null,
        var transactionId: String? = null,
        var type: Int? = null
)
