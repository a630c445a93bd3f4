/*
 * Serializable company id and name, defaulting to 0 and an empty string.
 */
package com.rallevel.knowledge.data.bean

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class CorpInfo(
    val corpId : Int = 0,
    val corpName : String? = ""
) : Serializable
