/*
 * Renders each chapter as a numbered title, red when selected and black otherwise, plus a
 * try-to-see tag and a minutes label whose visibility follows the constructor flags; a
 * MaxWidthLayoutListener caps the title width once the row is laid out.
 */
package com.rallevel.knowledge.feature.course

import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.ChapterInfo

/**
 * 竖版目录
 */
class CourseCatalogVerticalAdapter(private var purchased: Boolean,private var showDuration : Boolean = false) :
        BaseQuickAdapter<ChapterInfo,BaseViewHolder>(R.layout.item_catalog_vertical) {

    override fun convert(helper: BaseViewHolder,
                         item: ChapterInfo) {
        // Numbering comes from the row's layout position, so the first row shows "1." before the
        // name, and a null name leaves just the number.
        helper.getView<TextView>(R.id.mTvChapterName).text = SpanUtils()
                .append((helper.layoutPosition + 1).toString() + ".${item.name ?: ""}")
                .setForegroundColor(ColorUtils.getColor(if (item.isSelected) R.color.main_txt_red_color else R.color.main_txt_black_color))
                .create()
        helper.getView<TextView>(R.id.mTvChapterName).viewTreeObserver.addOnGlobalLayoutListener(
                MaxWidthLayoutListener(helper))
        helper.setText(R.id.mTvChapterDuration,"${item.duration / 60000}分钟")
        helper.setGone(R.id.mTvTryToSee,item.isSupportTest == 1 && purchased != true)
        helper.setGone(R.id.mTvChapterDuration,showDuration != true)
    }
}
