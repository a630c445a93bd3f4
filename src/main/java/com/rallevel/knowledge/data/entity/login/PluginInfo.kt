/*
 * Plugin details nested in LoginResponse, Serializable so the enclosing response can be
 * serialized.
 */
package com.rallevel.knowledge.data.entity.login

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class PluginInfo(
        val mobile: String?,
        val action: String?,
        val thirdId: String?
) : Serializable
