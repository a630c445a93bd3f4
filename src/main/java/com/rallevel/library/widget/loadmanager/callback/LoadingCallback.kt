/*
 * Shows a loading layout whose image view carries a frame animation as its background.
 * onViewCreate looks up that drawable once, onAttach starts it and onDetach stops it, so the
 * animation runs only between attach and detach. onViewCreate must run before onAttach, or the
 * null check leaves the animation stopped.
 */
package com.rallevel.library.widget.loadmanager.callback

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import com.rallevel.library.R

/**
 * 加载框
 *
 *
 */
class LoadingCallback : Callback() {

    private var loadingAnimDrawable: AnimationDrawable? = null

    override fun onCreateView(): Int {
        return R.layout.lib_view_loading
    }

    override fun onViewCreate(context: Context?, view: View?) {
        super.onViewCreate(context, view)
        val imageView = view?.findViewById<ImageView>(R.id.mIvLoading)
        loadingAnimDrawable = imageView?.background as AnimationDrawable
    }

    override fun onAttach(context: Context?, view: View?) {
        super.onAttach(context, view)
        if (loadingAnimDrawable != null && !loadingAnimDrawable!!.isRunning) {
            loadingAnimDrawable!!.start()
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (loadingAnimDrawable != null && loadingAnimDrawable!!.isRunning) {
            loadingAnimDrawable!!.stop()
        }
    }

}
