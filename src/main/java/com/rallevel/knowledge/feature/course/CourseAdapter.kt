/*
 * Binds each list item into the item_course layout: cover, name and title, a type badge, the view
 * count and prices. convert only casts to CourseRecord and delegates to bindCourseItem, so any
 * other item type throws ClassCastException.
 */
package com.rallevel.knowledge.feature.course

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseRecord
import com.rallevel.knowledge.util.AppHelper

/**
 * Description: 课程适配器
 */
class CourseAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_course) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        bindCourseItem(helper, item as CourseRecord)
    }

    protected fun bindCourseItem(holder: BaseViewHolder, data: CourseRecord) {
        val ivCover: ImageView = holder.getView(R.id.mIvCourseCover)
        AppHelper.loadImage(ivCover, data.coverUrl)

        holder.setText(R.id.mTvCourseTitle, data.name)
        holder.setText(R.id.mTvCourseSubTitle, data.title)

        // contentType 0 and 1 show the chapter count with different icons, and 2 shows a PDF
        // badge. Any other value leaves the badge untouched, so a reused row keeps its previous
        // text and icon.
        when(data.contentType) {
            0 -> {
                holder.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_yingping, 0, 0, 0)
                holder.setText(R.id.mTvCourseType, "${data.chapterCount}讲")
            }
            1 -> {
                holder.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_shiping, 0, 0, 0)
                holder.setText(R.id.mTvCourseType, "${data.chapterCount}讲")
            }
            2 -> {//pdf
                holder.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf, 0, 0, 0)
                holder.setText(R.id.mTvCourseType, "PDF")
            }
        }
        holder.setText(R.id.mTvJoinNum, "${data.browseCount}次学习")

        // payType 0 means free. Otherwise prices are divided by 100, so a purchaseAmount of 990
        // gives 9.9 before trimming. Whether the struck-through original price shows is tied to
        // payType being non-zero.
        holder.setText(R.id.mTvPrice, if (data.payType == 0) "免费" else "¥" + AppHelper.trimTrailingZeros((data.purchaseAmount / 100).toString()))
        holder.setText(R.id.mTvOriginalPrice, "¥" + AppHelper.trimTrailingZeros((data.amount / 100).toString()))
        holder.setGone(R.id.mTvOriginalPrice, data.payType != 0)
        holder.getView<TextView>(R.id.mTvOriginalPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }
}
