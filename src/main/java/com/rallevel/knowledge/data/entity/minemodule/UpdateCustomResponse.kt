/*
 * Holds nullable user and session values: userId, sessionId, nickname, action, mobile, version,
 * sign and two Long expiry fields.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep

@Keep
data class UpdateCustomResponse(
        val userId: Int?,
        val sessionId: String?,
        val nickname: String?,
        val action: String?,
        val mobile: String?,
        val version: String?,
        val sign: String?,
        val expireMinute: Long?,
        val expireFreshTime: Long?
)
