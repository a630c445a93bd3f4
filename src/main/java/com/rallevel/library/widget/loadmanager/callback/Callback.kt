package com.rallevel.library.widget.loadmanager.callback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 状态页基类
 *
 * Each instance owns one state view, inflated from onCreateView() the first time it is shown.
 */
abstract class Callback {

    private var rootView: View? = null

    /**
     * 状态页布局
     */
    abstract fun onCreateView(): Int

    /**
     * Runs once, right after the layout is inflated.
     */
    open fun onViewCreate(context: Context?, view: View?) {
    }

    /**
     * Runs each time the state view is shown.
     */
    open fun onAttach(context: Context?, view: View?) {
    }

    /**
     * Runs each time the state view is replaced by another state or by the content.
     */
    open fun onDetach() {
    }

    /**
     * A tap on the state page hands on to reloadListener, when one was given at register time.
     */
    internal fun getRootView(context: Context, parent: ViewGroup, reloadListener: OnReloadListener?): View {
        var view = rootView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(onCreateView(), parent, false)
            if (reloadListener != null) {
                view.setOnClickListener { reloadListener.onReload(it) }
            }
            rootView = view
            onViewCreate(context, view)
        }
        return view!!
    }

    fun interface OnReloadListener {
        fun onReload(v: View?)
    }
}
