package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

import java.io.Serializable

/**
 * 课程列表类型
 */
@Keep
data class CourseTypeBean(
        val data: MutableList<CourseBean>?,
        val title: String?,
        val moreTitle: String?,
        val module: String?,
        val id: Long?,
        val style: String?,
        val moreParam: MoreParam?
) : Serializable
