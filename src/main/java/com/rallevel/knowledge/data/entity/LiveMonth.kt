/*
 * Holds one month string with enabled and selected flags, all mutable and defaulted.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

@Keep
data class LiveMonth(var month: String = "", var enable: Boolean = false, var isSelected: Boolean = false)
