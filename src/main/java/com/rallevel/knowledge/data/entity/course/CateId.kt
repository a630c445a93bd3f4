package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

/**
 * 分类Id
 */
@Keep
data class CateId(
        val cateId: Int = 0
)
