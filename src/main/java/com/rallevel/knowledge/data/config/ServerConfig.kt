/*
 * Returns the API host unchanged as the socket address, adding no path.
 */
package com.rallevel.knowledge.data.config

//直播推流的socket地址，与ApiUrls.getHostUrl()同为ws_host
object ServerConfig {

    fun getSocketUrl() = ApiUrls.getHostUrl()

}
