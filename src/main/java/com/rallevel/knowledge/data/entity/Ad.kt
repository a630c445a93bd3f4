/*
 * Serializable ad entry of nullable strings: title, logo, url, module, function code and a
 * parameter.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Ad(
    val param: String?,
    val funcCode: String?,
    val logo: String?,
    val module: String?,
    val title: String?,
    val url: String?
) : Serializable
