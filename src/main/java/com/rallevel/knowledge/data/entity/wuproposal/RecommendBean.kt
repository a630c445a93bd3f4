/*
 * Describes one recommended item listed inside CaseDetailsResponse.recommendList, with its own id,
 * name, media links and duration.
 */
package com.rallevel.knowledge.data.entity.wuproposal

import android.support.annotation.Keep

@Keep
data class RecommendBean(val duration: Long = 0,
                         val coverUrl: String?,
                         val fileUrl: String?,
                         val summary: String?,
                         val name: String?,
                         val id: Long = 0)
