package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

import java.io.Serializable

/**
 * 首页导航
 */
@Keep
data class HomeMenu(
        val title: String?,
        val icon: String?,
        val param: String?,
        val url: String?,
        val type: Int = 0,
        val module: String?,
        val funcCode: String?,
        val data: String?
):Serializable
