/*
 * Pairs a nullable topic id with its nullable name.
 */
package com.rallevel.knowledge.data.entity.dailypractice

import android.support.annotation.Keep

@Keep
data class TopicClassificationResponse(val id: Int?,val name:String?)
