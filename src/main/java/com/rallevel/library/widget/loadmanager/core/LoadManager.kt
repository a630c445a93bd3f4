package com.rallevel.library.widget.loadmanager.core

import android.view.View
import com.rallevel.library.widget.loadmanager.callback.Callback

/**
 * 状态页管理：Builder 登记状态页，register 包裹目标视图
 */
class LoadManager private constructor(private val callbacks: List<Callback>) {

    /**
     * The target keeps showing (success) until a callback is shown. A callback keeps its state view,
     * so each target gets new callbacks of the registered classes.
     */
    fun register(target: View, onReloadListener: Callback.OnReloadListener? = null): LoadService<Any> {
        val layout = LoadLayout.wrap(target, onReloadListener)
        for (callback in callbacks) {
            layout.addCallback(callback.javaClass.getDeclaredConstructor().newInstance())
        }
        return LoadService(layout)
    }

    class Builder {
        private val callbacks = ArrayList<Callback>()

        fun addCallback(callback: Callback): Builder {
            callbacks.add(callback)
            return this
        }

        fun build(): LoadManager {
            return LoadManager(ArrayList(callbacks))
        }
    }
}
