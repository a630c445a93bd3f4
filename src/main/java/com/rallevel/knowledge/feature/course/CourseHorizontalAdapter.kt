/*
 * Binds course cards for a horizontal list: cover, view count, name, subtitle, a content-type
 * label with icon, and a price area. The price area is chosen from payType and purchaseAmount: a
 * free label, a single price, or a struck-through original price beside the price actually
 * charged. Amounts are divided by 100 before display.
 */
package com.rallevel.knowledge.feature.course

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.util.AppHelper

/**
 * 课程横向列表adapter
 */
class CourseHorizontalAdapter : BaseQuickAdapter<CourseBean, BaseViewHolder>(R.layout.item_course_horizontal) {

    override fun convert(helper: BaseViewHolder, item: CourseBean) {
        val imageView = helper.getView<ImageView>(R.id.mIvCover)
        AppHelper.loadImage(imageView, item.coverUrl)
        helper.setText(R.id.mTvJoinNum, mContext.getString(R.string.format_view_num, item.browseCount))
        helper.setText(R.id.mTvCourseName, item.name)
        helper.setText(R.id.mTvCourseSubTitle, item.title)
        // contentType 0 and 1 show the chapter count with different icons and 2 shows PDF; any
        // other value leaves whatever the recycled row last displayed.
        when (item.contentType) {
            0 -> {
                helper.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_yingping,0,0,0)
                helper.setText(R.id.mTvCourseType, "${item.chapterCount}讲")
            }
            1 -> {
                helper.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_shiping,0,0,0)
                helper.setText(R.id.mTvCourseType, "${item.chapterCount}讲")
            }
            2 -> {
                helper.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf,0,0,0)
                helper.setText(R.id.mTvCourseType, "PDF")
            }
        }
        //payType==0时不显示原价
        if (item.payType == 0) {
            helper.setGone(R.id.mTvSalePrice, false)
            helper.setVisible(R.id.mTvPrice, true)
            helper.setText(R.id.mTvPrice, mContext.getString(R.string.free))
        }

        else /*售价*/ if (item.payType == 1 && item.purchaseAmount == null) {
            helper.setGone(R.id.mTvSalePrice, false)
            helper.setVisible(R.id.mTvPrice, true)
            // A price of 2500 divides to 25 (25.0 if floating point), which trimTrailingZeros
            // receives as text before the currency sign is prefixed.
            helper.setText(R.id.mTvPrice, "\u00A5" + AppHelper.trimTrailingZeros(item.amount?.div(100).toString()))

        }

        else /*payType==1 && purchaseAmount==0*/ if (item.payType == 1 && item.purchaseAmount == 0.0) {
            // A purchaseAmount of exactly 0.0 shows the original price struck through and ¥0 as
            // the charged price.
            helper.setGone(R.id.mTvSalePrice, true)
            helper.setVisible(R.id.mTvPrice, true)
            helper.setText(R.id.mTvSalePrice, "\u00A5" + AppHelper.trimTrailingZeros(item.amount?.div(100).toString()))
            // Assigning flags replaces the paint's existing flags with strike-through plus
            // anti-aliasing.
            helper.getView<TextView>(R.id.mTvSalePrice).paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            helper.setText(R.id.mTvPrice, "\u00A5${0}")
        }

        else {
            // Every other case, including payType values besides 0 and 1, strikes through the
            // original price beside purchaseAmount divided by 100.
            helper.setGone(R.id.mTvSalePrice, true)
            helper.setVisible(R.id.mTvPrice, true)
            helper.setText(R.id.mTvSalePrice, "\u00A5" + AppHelper.trimTrailingZeros(item.amount?.div(100).toString()))
            helper.getView<TextView>(R.id.mTvSalePrice).paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            helper.setText(R.id.mTvPrice, "\u00A5" + AppHelper.trimTrailingZeros(item.purchaseAmount?.div(100).toString()))
        }
    }
}
