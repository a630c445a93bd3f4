/*
 * Binds each chapter as a numbered cell, red when selected and black otherwise, with a trial tag
 * shown only for trial chapters while the course is unpaid.
 */
package com.rallevel.knowledge.feature.course

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.ChapterInfo

class CourseCatalogHorizontalAdapter(private var isPaid: Boolean)  : BaseQuickAdapter<ChapterInfo, BaseViewHolder>(R.layout.item_course_catalog_horizontal) {

    override fun convert(helper: BaseViewHolder, item: ChapterInfo) {

        bindChapterItem(helper, item)
    }

    /**
     * 作用：绑定章节点
     */
    protected fun bindChapterItem(helper: BaseViewHolder, data: ChapterInfo) {
        // The number is the cell's layout position plus one, so the first cell reads 1.
        helper.setText(R.id.mTvChapterNo, (helper.layoutPosition + 1).toString())
        helper?.setTextColor(R.id.mTvChapterNo, ColorUtils.getColor(if (data.isSelected) R.color.main_txt_red_color else R.color.main_txt_black_color))

        helper?.setVisible(R.id.mTvTry, data?.isSupportTest == 1 && !isPaid)
    }
}
