package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

import java.io.Serializable

/**
 * 课程分类
 */
@Keep
data class CourseCategoryResponse(
        val childs: List<CourseCategoryResponse>?,

        val id: Int?,

        val name: String?,

        val pname: String?,

        val pid: Int?,

        val level: Int?,

        val remark: String?,

        //是否选中
        var isSelected: Boolean = false
) : Serializable
