package com.rallevel.knowledge.data.entity.live

import java.io.Serializable

/**
 * 课件
 */
data class PPT(
        val id: Long,
        val url: String?
) : Serializable
