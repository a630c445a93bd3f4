/*
 * Serializable banner entry made of six nullable strings with no defaults, so every value, even
 * null, must be passed when constructing one.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep
import java.io.Serializable

@Keep
/**
 * 轮播图及课程banner
 *
 * module 跳转模块或目标tab
 * funcCode 是否需要后台判断权限
 * logo 另一种格式的图片
 *
 */
data class Banner(
        val title: String?,
        val url: String?,
        val module: String?,
        val funcCode: String?,
        val param: String?,
        val logo: String?
) : Serializable
