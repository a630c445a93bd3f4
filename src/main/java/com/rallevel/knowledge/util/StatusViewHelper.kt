/*
 * Wraps a content view in a LoadService so it can be switched between loading, empty,
 * server-error, network-error and normal content states. bindTargetView registers the view and
 * sets up each state's layout once. The show methods then switch states, and each does nothing
 * until a non-null view has been bound. Subclasses can override the empty icon and text.
 */
package com.rallevel.knowledge.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.rallevel.knowledge.R
import com.rallevel.library.widget.loadmanager.callback.Callback
import com.rallevel.library.widget.loadmanager.callback.EmptyCallback
import com.rallevel.library.widget.loadmanager.callback.LoadingCallback
import com.rallevel.library.widget.loadmanager.callback.NetworkErrorCallback
import com.rallevel.library.widget.loadmanager.callback.ServerErrorCallback
import com.rallevel.library.widget.loadmanager.core.LoadManager
import com.rallevel.library.widget.loadmanager.core.LoadService

open class StatusViewHelper {
    private var targetView: View? = null
    private var loadService: LoadService<Any>? = null

    /**
     * Passing a null target registers nothing; any previously built loadService is kept while
     * targetView becomes null.
     */
    fun bindTargetView(target: View?, reloadListener: Callback.OnReloadListener?) {
        targetView = target
        setupCallbacks(target, reloadListener)
    }

    private fun setupCallbacks(target: View?, reloadListener: Callback.OnReloadListener?) {
        if (target != null) {
            loadService = LoadManager.Builder()
                    .addCallback(LoadingCallback())
                    .addCallback(EmptyCallback())
                    .addCallback(ServerErrorCallback())
                    .addCallback(NetworkErrorCallback())
                    .build()
                    .register(target)
            // Both error layouts send clicks on their refresh text to reloadListener with that
            // state's own view; a null listener makes the click do nothing.
            loadService?.setCallBack(NetworkErrorCallback::class.java) { _, view ->
                val mTvClickToRefresh = view.findViewById<TextView>(R.id.mTvClickToRefresh)
                mTvClickToRefresh.setOnClickListener { reloadListener?.onReload(view) }
            }
            loadService?.setCallBack(EmptyCallback::class.java) { _, view ->
                val mIvEmptyIcon = view.findViewById<ImageView>(R.id.mIvEmptyIcon)
                val mTvEmptyContent = view.findViewById<TextView>(R.id.mTvEmptyContent)
                // The open getters are read when the empty layout is set up, so a subclass's
                // overrides take effect here.
                mIvEmptyIcon.setImageResource(getEmptyIcon())
                mTvEmptyContent.text = getEmptyContent()
            }
            loadService?.setCallBack(ServerErrorCallback::class.java) { _, view ->
                val mTvClickToRefresh = view.findViewById<TextView>(R.id.mTvClickToRefresh)
                mTvClickToRefresh.setOnClickListener { reloadListener?.onReload(view) }
            }
        }
    }

    open fun getEmptyIcon(): Int {
        return R.drawable.lib_icon_empty
    }

    open fun getEmptyContent(): String {
        // Falls back to an empty string when no view is bound.
        return targetView?.context?.getString(R.string.empty_content) ?: ""
    }

    fun showSuccess() {
        loadService?.showSuccess()
    }

    fun showEmpty() {
        loadService?.showCallback(EmptyCallback::class.java)
    }

    fun showErrorState() {
        // The state is chosen by connectivity at call time: when online, the failure is treated as
        // a server error and ServerErrorCallback is shown; when offline, NetworkErrorCallback is
        // shown.
        if (NetworkUtils.isConnected()) {
            loadService?.showCallback(ServerErrorCallback::class.java)
        } else {
            loadService?.showCallback(NetworkErrorCallback::class.java)
        }
    }

    fun showLoading() {
        loadService?.showCallback(LoadingCallback::class.java)
    }
}
