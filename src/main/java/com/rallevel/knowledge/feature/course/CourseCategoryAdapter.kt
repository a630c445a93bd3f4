/*
 * Shows each course category's name, red when its isSelected flag is set and
 * fourth_txt_black_color otherwise; selection lives on the items, so callers must update them and
 * refresh to move the highlight.
 */
package com.rallevel.knowledge.feature.course

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseCategoryResponse

/**
 * 课程分类adapter
 */
class CourseCategoryAdapter : BaseQuickAdapter<CourseCategoryResponse, BaseViewHolder>(R.layout.item_course_cate) {

    override fun convert(helper: BaseViewHolder, item: CourseCategoryResponse) {
        helper.setText(R.id.mTvCategoryName, item.name)
        helper.setTextColor(R.id.mTvCategoryName, ContextCompat.getColor(mContext, if (item.isSelected) R.color.main_txt_red_color else R.color.fourth_txt_black_color))
    }
}
