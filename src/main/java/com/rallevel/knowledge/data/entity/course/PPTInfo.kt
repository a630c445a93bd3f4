/*
 * Record tying a url and a file id to a course chapter id; the ids default to zero.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class PPTInfo(
    val id: Long = 0L,
    val courseChapterId: Long = 0L,
    val url: String?,
    val fileWithId: Long = 0L
) : Serializable
