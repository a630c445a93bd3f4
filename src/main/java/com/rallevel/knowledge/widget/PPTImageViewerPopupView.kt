/*
 * Wraps the XPopup image viewer and gives its setters other names. Both listener setters turn the
 * caller's callback into the library's OnSrcViewUpdateListener, passing this popup and the page
 * position. Both go through the same library setter, so they are alternatives rather than two
 * separate hooks.
 */
package com.rallevel.knowledge.widget

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.XPopupImageLoader

/**
 * 课件（PPT）大图浏览弹窗：全屏翻页时回调当前页，调用方据此同步课件列表并更新源图
 */
class PPTImageViewerPopupView(context: Context) : ImageViewerPopupView(context) {

    interface OnSrcViewUpdateListener {
        fun onSrcViewUpdate(popupView: PPTImageViewerPopupView, index: Int)
    }

    fun setSrcViewUpdateListener(listener: OnSrcViewUpdateListener) {
        setSrcViewUpdateListener(com.lxj.xpopup.interfaces.OnSrcViewUpdateListener { _, position -> listener.onSrcViewUpdate(this, position) })
    }

    /**
     * 翻页回调，同 setSrcViewUpdateListener
     */
    fun setOnPageChange(onPageChange: (PPTImageViewerPopupView, Int) -> Unit) {
        setSrcViewUpdateListener(com.lxj.xpopup.interfaces.OnSrcViewUpdateListener { _, position -> onPageChange(this, position) })
    }

    /**
     * 当前页对应的源图
     */
    fun setCurrent(imageView: ImageView) {
        updateSrcView(imageView)
    }

    /**
     * setImageLoader and setLoader make the same call under two names.
     */
    fun setImageLoader(loader: XPopupImageLoader) {
        setXPopupImageLoader(loader)
    }

    fun setLoader(loader: XPopupImageLoader) {
        setXPopupImageLoader(loader)
    }
}
