/*
 * Binds CourseBean items into item_featured_course rows. Cover, name, title and browse count are
 * set directly, contentType picks the type icon and label, and payType together with
 * purchaseAmount decides how the price is shown.
 */
package com.rallevel.knowledge.feature.search

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.util.AppHelper

class SearchCourseAdapter : BaseQuickAdapter<CourseBean, BaseViewHolder>(R.layout.item_featured_course) {

    override fun convert(holder: BaseViewHolder, item: CourseBean) {
        bindCourse(holder, item)
    }

    protected fun bindCourse(helper: BaseViewHolder, item: CourseBean) {
        AppHelper.loadImage(helper.getView<ImageView>(R.id.mIvCourseCover), item.coverUrl)
        helper.setText(R.id.mTvCourseTitle, item.name)
        helper.setText(R.id.mTvCourseSubTitle, item.title)
        helper.setText(R.id.mTvJoinNum, "${item.browseCount}人次")
        helper.setGone(R.id.mTvOriginalPrice, item.purchaseAmount != 0.0)
        // contentType 0 and 1 show the chapter count with different icons, and 2 shows PDF with
        // the pdf icon; any other value leaves the icon and text as the recycled view last had
        // them.
        when (item.contentType) {
            0 -> {
                helper.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_yingping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "${item.chapterCount}讲")
            }
            1 -> {
                helper.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_shiping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "${item.chapterCount}讲")
            }
            2 -> {
                helper.getView<TextView>(R.id.mTvCourseType).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "PDF")
            }
            else -> {
            }
        }

        // payType 0 shows the free label and no original price; payType 1 with no purchaseAmount
        // shows only amount as the price; payType 1 with purchaseAmount 0.0 strikes through amount
        // and shows ¥0; every other case strikes through amount and shows purchaseAmount as the
        // discounted price.
        if (item.payType == 0) {
            helper.setGone(R.id.mTvOriginalPrice, false)
            helper.setVisible(R.id.mTvDiscountedAmount, true)
            helper.setText(R.id.mTvDiscountedAmount, mContext.getString(R.string.free))
        } else if (item.payType == 1 && item.purchaseAmount == null) {
            helper.setVisible(R.id.mTvOriginalPrice, false)
            helper.setVisible(R.id.mTvDiscountedAmount, true)
            helper.setText(R.id.mTvDiscountedAmount, "¥" + AppHelper.trimTrailingZeros((item.amount?.div(100)).toString()))
        } else if (item.payType == 1 && item.purchaseAmount == 0.0) {
            helper.setGone(R.id.mTvOriginalPrice, true)
            helper.setVisible(R.id.mTvDiscountedAmount, true)
            helper.setText(R.id.mTvOriginalPrice, "¥" + AppHelper.trimTrailingZeros((item.amount?.div(100)).toString()))
            // Assigning flags replaces every other flag on this paint, leaving only strike-through
            // and anti-aliasing.
            helper.getView<TextView>(R.id.mTvOriginalPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //中划线
            helper.setText(R.id.mTvDiscountedAmount, "¥0")
        } else {
            helper.setGone(R.id.mTvOriginalPrice, true)
            helper.setVisible(R.id.mTvDiscountedAmount, true)
            helper.setText(R.id.mTvOriginalPrice, "¥" + AppHelper.trimTrailingZeros((item.amount?.div(100)).toString()))
            helper.getView<TextView>(R.id.mTvOriginalPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //中划线
            // purchaseAmount is a Double compared with 0.0 above, so a value of 990.0 divides to
            // 9.9 before trimTrailingZeros and the ¥ prefix are applied.
            helper.setText(R.id.mTvDiscountedAmount, "¥" + AppHelper.trimTrailingZeros((item.purchaseAmount?.div(100)).toString()))
        }
    }

}
