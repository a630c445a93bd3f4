/*
 * Serializable holder of tokens, expiry and ids; only refreshToken is non-null, and avatar and
 * nickname default to empty strings.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

import java.io.Serializable

@Keep
data class WXInfo(
        var accessToken: String?,
        var expiresIn: Long?,
        var openId: String?,
        var refreshToken: String,
        var unionId: String?,
        var avatar: String? = "",
        var nickname: String? = ""
) : Serializable
