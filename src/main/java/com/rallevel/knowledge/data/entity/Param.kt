package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

import java.io.Serializable

/**
 * Param.kt
 */
@Keep
data class Param(
    val id: Long = 0,
    val cateId: Int = 0,
    val catePId: Int = 0,
    val path: String?,
    var isFromMessage: Boolean = false,
    val roomId: String?
) : Serializable
