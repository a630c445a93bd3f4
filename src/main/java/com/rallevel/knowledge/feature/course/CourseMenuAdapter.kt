/*
 * Binds each HomeMenu item to an item_course_menu row by loading its icon into the image view
 * through AppHelper.loadImageWithLogo3 and setting its title text; the adapter keeps no state and
 * sets no click handling.
 */
package com.rallevel.knowledge.feature.course

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.HomeMenu
import com.rallevel.knowledge.util.AppHelper

class CourseMenuAdapter() : BaseQuickAdapter<HomeMenu, BaseViewHolder>(R.layout.item_course_menu) {

    override fun convert(helper: BaseViewHolder, item: HomeMenu) {
        bindMenu(helper, item)
    }

    protected fun bindMenu(helper: BaseViewHolder, item: HomeMenu) {
        AppHelper.loadImageWithLogo3(helper.getView<ImageView>(R.id.mIvCourseMenuIcon), item.icon)
        helper.setText(R.id.mTvCourseMenuName, item.title)
    }
}
