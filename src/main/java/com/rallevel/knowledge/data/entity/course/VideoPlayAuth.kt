/*
 * Serializable video play-auth data in which each of the three string fields may be null.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class VideoPlayAuth(
    val requestId: String?,
    val playAuth: String?,
    val videoId: String?
): Serializable
