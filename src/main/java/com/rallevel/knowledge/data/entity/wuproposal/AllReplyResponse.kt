/*
 * Holds one reply with its nested child comments, comment and like counts, author details and
 * creation time, and exposes them as plain data.
 */
package com.rallevel.knowledge.data.entity.wuproposal

import com.rallevel.knowledge.data.entity.course.CommentBean

data class AllReplyResponse(
        val childList: MutableList<CommentBean>?,
        val commentCount: Long,
        val content: String?,
        val createdDate: Long,
        val diggCount: Int?,
        val id: Long,
        val userAvatar: String?,
        val userId: Long,
        val userNickname: String?
)
