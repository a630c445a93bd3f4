/*
 * Serializable record of a guest's avatar URL, name and summary, each nullable.
 */
package com.rallevel.knowledge.data.entity.live

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Shrinkers keep this class and its field names.
 */
@Keep
data class Guest(
        val avatarUrl: String?,
        val name: String?,
        val summary: String?
) : Serializable {
}
