/*
 * Serializable holder for three nullable strings, each defaulting to an empty string when omitted.
 */
package com.rallevel.knowledge.data.bean

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class PluginInfo(
    val thirdId: String? = "",
    val additionalProp2: String? = "",
    val additionalProp3: String? = ""
) : Serializable
