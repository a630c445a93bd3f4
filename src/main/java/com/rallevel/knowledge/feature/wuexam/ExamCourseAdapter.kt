/*
 * Fills course list rows. Each item is cast to CourseBean, and fillCourseItem sets the cover, view
 * count, name, subtitle and a type label. The label's icon and text depend on contentType.
 */
package com.rallevel.knowledge.feature.wuexam

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.util.AppHelper

class ExamCourseAdapter :
        BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_exam_course) {

    /**
     * 渲染课程列表数据
     */
    override fun convert(helper: BaseViewHolder, item: Any) {
        // The adapter holds Any, so a non-CourseBean item throws ClassCastException here.
        val course = item as CourseBean
        fillCourseItem(helper, course)
    }


    protected fun fillCourseItem(helper: BaseViewHolder, item: CourseBean) {
        val ivCover = helper.getView<ImageView>(R.id.mIvCover)
        AppHelper.loadImage(ivCover, item.coverUrl)
        // browseCount is inserted into the format_view_num string resource.
        helper.setText(R.id.mTvJoinNum, mContext.getString(R.string.format_view_num, item.browseCount))
        helper.setText(R.id.mTvCourseName, item.name)
        helper.setText(R.id.mTvCourseSubTitle, item.title)
        val tvCourseType = helper.getView<TextView>(R.id.mTvCourseType)

        // Types 0 and 1 both show the chapter count with 讲, for example 12 becomes "12讲", and
        // differ only in icon. Type 2 shows "PDF". Any other value leaves the label's icon and
        // text as a recycled row last had them.
        when (item.contentType) {
            0 -> {
                tvCourseType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_yingping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, item.chapterCount.toString() + "讲")
            }
            1 -> {
                tvCourseType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_shiping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, item.chapterCount.toString() + "讲")
            }
            2 -> {
                tvCourseType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "PDF")
            }
        }
    }
}
