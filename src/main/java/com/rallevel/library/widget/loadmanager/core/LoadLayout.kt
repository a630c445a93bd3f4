/*
 * Lays state views over a wrapped content view in one FrameLayout and switches between them.
 * wrap() moves the target into a new layout placed in the target's old slot. showCallback hides
 * the current state, inflates or reuses the chosen one, hides the content and runs any ViewSetup
 * for that class. showSuccess hides the current state and shows the content again. current holds
 * the Callback now showing, or null while the content shows.
 */
package com.rallevel.library.widget.loadmanager.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rallevel.library.widget.loadmanager.callback.Callback

/**
 * Holds the registered content view and the state views; one of them is shown at a time.
 */
internal class LoadLayout(
        context: Context,
        private val successView: View,
        private val reloadListener: Callback.OnReloadListener?
) : FrameLayout(context) {

    /**
     * Keyed by class, so registering a second instance of the same class replaces the first.
     */
    private val callbacks = LinkedHashMap<Class<out Callback>, Callback>()
    private val setups = HashMap<Class<out Callback>, ViewSetup>()
    private var current: Callback? = null

    fun addCallback(callback: Callback) {
        callbacks[callback.javaClass] = callback
    }

    fun setViewSetup(type: Class<out Callback>, setup: ViewSetup) {
        setups[type] = setup
        val callback = current
        if (callback != null && callback.javaClass == type) {
            setup.setup(context, callback.getRootView(context, this, reloadListener))
        }
    }

    fun showCallback(type: Class<out Callback>) {
        val callback = callbacks[type] ?: throw IllegalArgumentException("${type.simpleName} is not registered")
        // Showing the state that is already showing does nothing, so onAttach and its setup do not
        // run twice.
        if (callback === current) {
            return
        }
        detachCurrent()
        val view = callback.getRootView(context, this, reloadListener)
        // A state view is added the first time it is shown; after that, showing it only changes
        // its visibility.
        if (view.parent == null) {
            addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // 内容视图保留占位，状态页覆盖在其上
        successView.visibility = View.INVISIBLE
        view.visibility = View.VISIBLE
        setups[type]?.setup(context, view)
        current = callback
        callback.onAttach(context, view)
    }

    fun showSuccess() {
        detachCurrent()
        successView.visibility = View.VISIBLE
    }

    private fun detachCurrent() {
        val callback = current ?: return
        // Here getRootView returns the cached view, since the current callback was inflated when
        // it was shown.
        callback.getRootView(context, this, reloadListener).visibility = View.GONE
        current = null
        callback.onDetach()
    }

    companion object {

        /**
         * Puts a LoadLayout where target stood in its parent (same index and layout params) and
         * moves target into it. A target without a parent hands its layout params to the wrapper.
         */
        fun wrap(target: View, reloadListener: Callback.OnReloadListener?): LoadLayout {
            val parent = target.parent as? ViewGroup
            val params = target.layoutParams
            var index = 0
            if (parent != null) {
                index = parent.indexOfChild(target)
                parent.removeView(target)
            }
            val layout = LoadLayout(target.context, target, reloadListener)
            layout.addView(target, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            if (parent != null) {
                // Reusing the old index keeps the wrapper in the target's place among its
                // siblings.
                if (params != null) parent.addView(layout, index, params) else parent.addView(layout, index)
            } else if (params != null) {
                layout.layoutParams = params
            }
            return layout
        }
    }
}
