/*
 * Every field is nullable and has no default, so each must be passed when constructing and checked
 * for null before use; Serializable allows Java serialization of the whole response.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class BasicInfoResponse
    (
    val ad: Ad?,
    val gold: String?,
    val help: String?,
    val intro: String?,
    val policy: String?,
    val protocol: String?,
    val registerSettings: String?,
    val reward: String?,
    val serverVersion: String?,
    val settings: List<Setting>?,
    val site: String?,
    val version: String?
) : Serializable {
}
