/*
 * Splits application startup into calls on ServiceLocator.library. preInit passes the application
 * to onAttach, init calls initCrashReport, postInit has no body, and configureHttpClient lets the
 * library adjust an OkHttp builder.
 */
package com.rallevel.knowledge.startup

import android.app.Application
import com.rallevel.knowledge.ServiceLocator
import okhttp3.OkHttpClient

/**
 * 应用启动时按顺序初始化 ServiceLocator 中的模块
 */
object AppInitializer {

    @JvmStatic
    fun preInit(application: Application) {
        ServiceLocator.library.onAttach(application)
    }

    @JvmStatic
    fun init(application: Application) {
        ServiceLocator.library.initCrashReport(application)
    }

    @JvmStatic
    fun postInit(application: Application) {
    }

    @JvmStatic
    fun configureHttpClient(builder: OkHttpClient.Builder) {
        ServiceLocator.library.configureHttp(builder)
    }
}
