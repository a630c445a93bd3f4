/*
 * Describes one proposal entry, which appears as an element of WuProposalResponse.records.
 */
package com.rallevel.knowledge.data.entity.wuproposal

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Implements Serializable, and every property type here is itself serializable; numeric fields
 * default to zero when omitted from the constructor.
 */
@Keep
/**
 * ***Description:  物管 （提案） Bean
 */
data class WuProposalBean(val id: Long = 0,
                          val name:String?,
                          val summary:String?,
                          val fileUrl:String?,
                          val coverUrl:String?,
                          val collectionsCount:Long = 0,
                          val shareCount:Long = 0,
                          val duration: Long = 0,
                          val isCollections:Int = 0) : Serializable
