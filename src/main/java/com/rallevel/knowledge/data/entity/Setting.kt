package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

import java.io.Serializable

/**
 * Setting.kt
 */
@Keep
data class Setting(
    val name: String?,
    val nameSpace: String?,
    val value: String?
) : Serializable
