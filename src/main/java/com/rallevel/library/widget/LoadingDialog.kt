/*
 * Builds a small loading dialog whose content is an inflated layout with a frame animation as the
 * background of its image view. createView sets the show and dismiss animations, width scale and
 * dim before inflating. It also keeps the animation drawable so startAnimation can start it later.
 */
package com.rallevel.library.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import com.rallevel.library.R
import com.rallevel.library.widget.dialog.base.BaseDialog

/**
 * 加载框Dialog
 *
 *
 */
class LoadingDialog(context: Context?) : BaseDialog<LoadingDialog>(context) {

    private var imageView: ImageView? = null

    private var animDrawable: AnimationDrawable? = null

    override fun createView(): View {
        setShowAnimation(com.rallevel.library.widget.dialog.animation.show.ShowAnimation())
        setDismissAnimation(com.rallevel.library.widget.dialog.animation.dismiss.DismissAnimation())
        setWidthScale(0f)
        setDimEnabled(false)
        val view = View.inflate(context, R.layout.lib_dialog_loading, null)
        imageView = view.findViewById(R.id.mIvLoading)
        animDrawable = imageView?.background as AnimationDrawable
        return view
    }

    override fun startAnimation() {
        // Starts only when createView has found the drawable and it is not already running, so
        // repeated calls never call start again.
        if (animDrawable != null && !animDrawable!!.isRunning) {
            animDrawable!!.start()
        }
    }
}
