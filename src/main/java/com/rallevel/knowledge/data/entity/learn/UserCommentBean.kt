/*
 * Holds one user comment: author id, nickname, avatar, creation time as text, content and integer
 * score.
 */
package com.rallevel.knowledge.data.entity.learn

import android.support.annotation.Keep

@Keep
data class UserCommentBean (
        var uid: Long = 0,
        var nickname: String?,
        var avatar: String?,
        var createTime: String?,
        var content: String?,
        var score: Int = 0
)
