/*
 * Immutable holder for the result of binding a mobile number: user identity and profile fields,
 * expiry values, a signature and a nested PluginInfo.
 */
package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep

/**
 * Every field except version is nullable, so readers must handle missing values.
 */
@Keep
data class BindingMobileResponse(val action: String?,
                                 val avatar: String?,
                                 val expireFreshTime: Long?,
                                 val expireMinute: Long?,
                                 val mobile: String?,
                                 val nickname: String?,
                                 val pluginInfo: PluginInfo?,
                                 val sign: String?,
                                 val userId: Long?,
                                 val version: String)
