/*
 * Serializable record of a navigation target: module, page code, web URL, title and extra
 * parameters.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

import java.io.Serializable

@Keep
data class ModuleData(
    //跳转模块
    val module: String?,
    //跳转页面
    val funcCode: String?,
    //h5 url
    val url: String?,
    //接口需要传的title
    val title: String?,
    val param: Param?
) : Serializable
