/*
 * Binds each CourseBean into an item_course_free row: cover image, name, title, formatted view
 * count, and a type label whose icon and text depend on contentType.
 */
package com.rallevel.knowledge.feature.course

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.util.AppHelper

class CourseVerticalAdapter : BaseQuickAdapter<Any,
        BaseViewHolder>(R.layout.item_course_free) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Every item in the list must be a CourseBean; any other type fails this cast.
        bindItem(helper, item as CourseBean)
    }

    protected fun bindItem(helper: BaseViewHolder, item: CourseBean) {
        AppHelper.loadImage(helper.getView(R.id.mIvCourseCover) as ImageView, item.coverUrl)
        helper.setText(R.id.mTvCourseTitle, item.name)
        helper.setText(R.id.mTvCourseSubTitle, item.title)
        helper.setText(R.id.mTvViewNum, mContext.getString(R.string.format_view_num, item.browseCount))

        // Values 0 and 1 show chapterCount followed by "讲" (12 becomes "12讲"), each with its own
        // icon, and 2 shows "PDF". Any other value leaves the type view's icon and text as they
        // were.
        when (item.contentType) {
            0 -> {
                helper.getView<TextView>(R.id.mTvCourseType)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_yingping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, item.chapterCount.toString() + "讲")
            }
            1 -> {
                helper.getView<TextView>(R.id.mTvCourseType)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_shiping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, item.chapterCount.toString() + "讲")
            }
            2 -> {
                helper.getView<TextView>(R.id.mTvCourseType)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "PDF")
            }
        }
    }
}
