package com.rallevel.library.init

import android.app.Application
import okhttp3.OkHttpClient

/**
 * 模块管理类，如果需要新增模块进行初始化，均需要实现当前接口
 */
interface AppModule {


    /**
     * 初始化腾讯bugly
     */
    fun initCrashReport(application: Application)

    /**
     * 设置网络请求
     *
     * @param builder httpClientBuilder
     */
    fun configureHttp(builder: OkHttpClient.Builder)

    /**
     * 生命周期通过实现生命周期方法
     *
     * @param application 全局类
     */
    fun onAttach(application: Application)

    /**
     * Teardown hook; implementations may leave it empty.
     */
    fun onTerminate(application: Application)

}
