/*
 * Creates a purchase order by forwarding the target id and type unchanged to UserApi.createOrder,
 * whose result wraps an AddOrderResponse in BaseResponse.
 */
package com.rallevel.knowledge.data.remote.repository

import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.course.AddOrderResponse
import io.reactivex.Observable

/**
 * 课程购买：下单（targetType 1 为课程）
 */
object WUKnowledgePayRepository {

    fun addOrder(targetId: Long, targetType: Int): Observable<BaseResponse<AddOrderResponse>> =
            UserApi.createOrder(targetId, targetType)
}
