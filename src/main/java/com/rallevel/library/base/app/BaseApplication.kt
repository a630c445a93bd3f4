/*
 * Base application. attachBaseContext installs MultiDex before any other setup. onCreate stores
 * the instance in the companion's lateinit field and initializes Utils. Calling either companion
 * getter before onCreate throws UninitializedPropertyAccessException.
 */
package com.rallevel.library.base.app

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.blankj.utilcode.util.Utils

abstract class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // 初始化
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Stored before Utils.init, so the companion getters work from this point on.
        application = this
        Utils.init(this)
    }

    companion object {

        private lateinit var application: BaseApplication

        fun getApplication(): BaseApplication? {
            return this.application
        }

        @JvmStatic
        fun getInstance(): BaseApplication {
            return this.application
        }

    }

}
