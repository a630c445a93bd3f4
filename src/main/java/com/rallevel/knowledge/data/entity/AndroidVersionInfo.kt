/*
 * Update record for the app, where buildVersion, publishDate, id and forceUpdate default to 0 and
 * content defaults to an empty string when not supplied.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

@Keep
data class AndroidVersionInfo(
    val buildVersion: Int = 0,
    val updateUrl: String?,
    val name: String?,
    val osType: String?,
    val publishDate: Long = 0,
    val id: Long = 0,
    val forceUpdate: Int = 0,
    val content: String = ""
)
