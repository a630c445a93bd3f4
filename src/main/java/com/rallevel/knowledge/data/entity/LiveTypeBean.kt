package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

/**
 * LiveTypeBean.kt
 */
@Keep
data class LiveTypeBean(
    val type: Int?,
    val typeName: String?,
    var isSelected: Boolean = false
)
