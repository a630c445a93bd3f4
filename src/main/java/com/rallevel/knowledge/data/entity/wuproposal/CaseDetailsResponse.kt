/*
 * Holds one case's details: counts, prices, media links, playback authorization and a non-null
 * list of nested RecommendBean items.
 */
package com.rallevel.knowledge.data.entity.wuproposal

import android.support.annotation.Keep
import com.rallevel.knowledge.data.entity.course.VideoPlayAuth

/**
 * Only isCollection is a var, so it alone can change on an existing instance.
 */
@Keep
data class CaseDetailsResponse(
    val collectionsCount: Long = 0,
    val coverUrl: String?,
    val duration: Int = 0,
    val payType: Int = 0,
    val fileUrl: String?,
    val h5Url: String?,
    val id: Long = 0,
    val recommendList: List<RecommendBean>,
    var isCollection : Int = 0,
    val name: String?,
    val shareCount: Long = 0,
    val commentCount: Long = 0,
    val purchaseAmount: Double?,
    val amount: Double?,
    val videoPlayAuth: VideoPlayAuth?,
    val summary: String?,
    val isPay:Int = 0
)
