/*
 * Caps a chapter title's width after layout: it removes itself first so it runs once, then
 * subtracts 74dp and both labels' widths from the screen width, e.g. 1080 − 222 − 120 − 150 = 588
 * px at 3x density.
 */
package com.rallevel.knowledge.feature.course

import android.view.ViewTreeObserver
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R

/**
 * 布局完成后限制章节名的最大宽度
 */
class MaxWidthLayoutListener constructor(private val holder: BaseViewHolder) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        holder.getView<TextView>(R.id.mTvChapterName).viewTreeObserver.removeOnGlobalLayoutListener(this)
        holder.getView<TextView>(R.id.mTvChapterName).maxWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(74f) - holder.getView<TextView>(
                R.id.mTvTryToSee).width - holder.getView<TextView>(R.id.mTvChapterDuration).width
    }
}
