/*
 * Generic server reply envelope holding a message, status code, timestamp, request id and a typed
 * data payload. @JvmField exposes these mutable properties to Java as plain fields.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class BaseResponse<T>(
    @JvmField var msg: String?,
    @JvmField var code: Int,
    @JvmField var timestamp: Long,
    //服务器请求id
    @JvmField var requestId: String?,
    @JvmField var data: T
) : Serializable
