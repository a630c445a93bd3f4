/*
 * Pairs a host name with its URL, and both may be null.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

@Keep
data class AppHostBean(
    val hostName: String?,
    val hostUrl: String?
)
