package com.rallevel.library.widget.loadmanager.core

import android.widget.FrameLayout
import com.rallevel.library.widget.loadmanager.callback.Callback

/**
 * 状态页控制：一次只显示一个状态页或内容
 *
 * T is the type the target was registered as.
 */
class LoadService<T> internal constructor(private val loadLayout: LoadLayout) {

    fun showSuccess() {
        loadLayout.showSuccess()
    }

    fun showCallback(callback: Class<out Callback>) {
        loadLayout.showCallback(callback)
    }

    /**
     * setup runs each time that state page is shown, and at once if it is showing now.
     */
    fun setCallback(callback: Class<out Callback>, setup: ViewSetup): LoadService<T> {
        loadLayout.setViewSetup(callback, setup)
        return this
    }

    fun setCallBack(callback: Class<out Callback>, setup: ViewSetup): LoadService<T> {
        return setCallback(callback, setup)
    }

    /**
     * The wrapper that now stands where the target stood.
     */
    fun getLoadLayout(): FrameLayout {
        return loadLayout
    }
}
