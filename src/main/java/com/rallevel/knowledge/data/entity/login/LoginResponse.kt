/*
 * Login result that is Serializable as a whole, which needs the nested PluginInfo to be
 * Serializable too.
 */
package com.rallevel.knowledge.data.entity.login

import android.support.annotation.Keep
import java.io.Serializable

/**
 * mobile, sign and company are non-null, unlike the other strings.
 */
@Keep
data class LoginResponse(
        val expireFreshTime: Long = 0,
        val expireMinute: Int = 0,
        val nickname: String?,
        val pluginInfo: PluginInfo?,
        val sessionId: String?,
        val userId: String?,
        val version: String?,
        val avatar: String?,
        val action: String?,
        val mobile: String,
        val sign: String,
        val company: String
) : Serializable
