package com.rallevel.knowledge.data.entity.minemodule

import android.support.annotation.Keep
import java.io.Serializable

/**
 * 我的收藏
 */
@Keep
data class CollectionBean(val id: Long?,
                          val name: String?,
                          val title: String?,
                          val contentType: Int = 0,
                          val coverUrl: String?,
                          val collectionsDate: Long?,
                          val duration: Long?) : Serializable
