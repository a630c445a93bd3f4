/*
 * Describes one ranking row. The numeric fields default to zero, while nickname and avatar must
 * always be passed.
 */
package com.rallevel.knowledge.data.entity.wuexam

import android.support.annotation.Keep

@Keep
data class UserRank(
        var rownum: Int = 0,
        var score: Double = 0.0,
        var userId: Long = 0,
        var nickname: String?,
        var avatar: String?
)
