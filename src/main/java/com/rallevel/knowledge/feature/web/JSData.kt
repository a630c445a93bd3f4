/*
 * Serializable payload that JsInterface parses from page JSON and passes to share, pay, live and
 * order screens.
 */
package com.rallevel.knowledge.feature.web

import java.io.Serializable

data class JSData(
    val show: Boolean = false,
    val title: String?,
    val id: Long = 0L,
    val desc: String?,
    val link: String?,
    val imgUrl: String,
    val name: String?,
    val type: String?,
    val url: String?
) : Serializable
