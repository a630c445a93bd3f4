package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

/**
 * 评论（课程留言、案例评论及其回复）
 */
@Keep
data class CommentBean(
        //评论ID
        val id: Long = 0,
        //评论人ID
        val userId: Long = 0,
        //评论人昵称
        val userNickname: String?,
        //评论人头像
        val userAvatar: String?,
        //评论内容
        val content: String?,
        //评论时间
        val createdDate: Long = 0,
        //回复数
        val commentCount: Long = 0
)
