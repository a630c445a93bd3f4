/*
 * Acts as a pull-to-refresh header that plays a frame animation while refreshing. Each constructor
 * inflates the header layout into this view, sets the image and keeps its AnimationDrawable.
 * onRefreshing starts it, while onReset and detaching from the window stop it. Drag progress,
 * completion and pull end are ignored, so the animation keeps running from the start of a refresh
 * until a reset or detach.
 */
package com.rallevel.library.widget.refresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.rallevel.library.R

/**
 * 云朵加载
 *
 *
 */
class YunRefreshHeader : FrameLayout, RefreshHeader {

    private var imageView: ImageView? = null
    private var rootLayout: LinearLayout? = null

    private var animDrawable: AnimationDrawable? = null

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.lib_yun_refresh_header, this)
        imageView = view.findViewById(R.id.mIvYunRefresh)
        rootLayout = view.findViewById(R.id.mLlRoot)
        // The image is set in code before drawable is read, so the cast applies to the drawable
        // set here and not to any image from the layout.
        imageView?.setImageResource(R.drawable.lib_pull_to_refresh)
        animDrawable = imageView?.drawable as AnimationDrawable
    }

    override fun onMove(frame: RefreshFrameLayout?, isDragging: Boolean, percent: Byte, state: RefreshState?) {

    }

    override fun onReset(frame: RefreshFrameLayout?) {
        animDrawable?.let {
            if (animDrawable!!.isRunning) {
                animDrawable!!.stop()
            }
        }
    }

    override fun onRefreshing(frame: RefreshFrameLayout?) {
        animDrawable?.let {
            if (!animDrawable!!.isRunning) {
                animDrawable!!.start()
            }
        }
    }

    override fun onRefreshComplete(frame: RefreshFrameLayout?) {

    }

    override fun onPullEnd(frame: RefreshFrameLayout?) {

    }

    /**
     * Also stops the animation on detach, which covers a header removed while a refresh is still
     * running.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animDrawable?.let {
            if (animDrawable!!.isRunning) {
                animDrawable!!.stop()
            }
        }
    }

    fun setViewBackgroundColor(resid: Int) {
        rootLayout?.setBackgroundResource(resid)
    }
}
