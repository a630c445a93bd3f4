package com.rallevel.knowledge.data.config

object ApiUrls {

    fun getApiUrl() =
            "https://api.backend.example/api"

    fun getHostUrl() =
            "https://api.backend.example"

}
