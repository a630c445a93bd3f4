/*
 * Serializable wrapper for Android version information, which may be null.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

import java.io.Serializable

@Keep
data class VersionInfoResponse(
    val Android: AndroidVersionInfo?
) : Serializable
