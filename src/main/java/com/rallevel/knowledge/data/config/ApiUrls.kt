/*
 * Returns the API and host base URLs stored under "app_host" and "ws_host", with built-in
 * defaults.
 */
package com.rallevel.knowledge.data.config

import com.blankj.utilcode.util.SPStaticUtils

object ApiUrls {

    fun getApiUrl() =
            SPStaticUtils.getString("app_host", "https://api.backend.example/api")

    fun getHostUrl() =
            SPStaticUtils.getString("ws_host", "https://api.backend.example")

}
