/*
 * Holds nullable answer counts and their ratios; the ratios are kept as strings.
 */
package com.rallevel.knowledge.data.entity.dailypractice

import android.support.annotation.Keep

@Keep
data class AnswerCountResponse(
    val weekCorrent: Int?,
    val lastAnswerDay: Int?,
    val weekCorrentRatio: String?,
    val lastAnswerDayRatio: String?
)
