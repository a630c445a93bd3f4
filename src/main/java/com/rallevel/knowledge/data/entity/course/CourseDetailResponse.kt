package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

import java.io.Serializable

/**
 * description：课程详情
 */
@Keep
data class CourseDetailResponse(
        //头像
        val avatarUrl: String?,
        //章列表
        val chapterInfo: List<ChapterInfo>?,
        //封面图
        val coverUrl: String?,
        //时长
        val duration: Int = 0,
        //课程ID
        val id: Long = 0,
        //是否收藏
        var isCollection: Int = 0,
        //是否付费
        val isPay: Int = 0,
        //名称
        val name: String?,
        //昵称
        val nickname: String?,
        //内容类型
        val contentType: Int = 0,
        //课程大纲
        val outlinePhotoUrl: String?,
        //H5跳转地址
        val h5url: String?,
        //收费类型
        val payType: Int = 0,
        //批发价
        val purchaseAmount: Double?,
        //零售价
        val amount: Double?,
        //描述
        val summary: String?,
        //用户ID
        val userId: Long = 0,
        //当前课程在播放列表中的位置
        var position : Int=0,
        //PPT列表
        var pptUrls: List<PPTInfo>
) : Serializable
