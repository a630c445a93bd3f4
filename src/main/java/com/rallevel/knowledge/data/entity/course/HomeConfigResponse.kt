package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

import java.io.Serializable

/**
 * 首页数据
 */
@Keep
data class HomeConfigResponse(
        val live: List<Live>?,
        val chargeCourse: List<CourseBean>?,
        val freeCourse: List<CourseBean>?,
        val banners: List<Banner>?,
        val homeMenu: List<HomeMenu>?,
        val courseList: List<CourseTypeBean>?,
        val leanPlan: List<LearnPlan>?
) : Serializable
