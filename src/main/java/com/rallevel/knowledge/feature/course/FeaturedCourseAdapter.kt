/*
 * Binds one CourseBean into a list row: cover, title, a content-type badge, subtitle, study count
 * and a price area. The price layout depends on the list-wide mode passed in at construction, and
 * mode 3 decides it item by item. Amounts are divided by 100 before AppHelper.trimTrailingZeros
 * formats them, e.g. 1990 becomes 19.9.
 */
package com.rallevel.knowledge.feature.course

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.util.AppHelper

/**
 * 精选课程全部列表适配器
 */
class FeaturedCourseAdapter(private val mPayType: Int) :
        BaseQuickAdapter<CourseBean, BaseViewHolder>(R.layout.item_featured_course) {

    /**
     * All binding is done in bindCourse.
     */
    override fun convert(helper: BaseViewHolder, item: CourseBean) {
        bindCourse(helper, item)
    }

    protected fun bindCourse(helper: BaseViewHolder, item: CourseBean) {
        AppHelper.loadImage(helper.getView(R.id.mIvCourseCover), item.coverUrl)
        helper.setText(R.id.mTvCourseTitle, item.name)
        // Types 1 and 0 show the chapter count as "N讲" with different icons, type 2 shows "PDF",
        // and other types leave the badge unchanged.
        when (item.getContentType()) {
            1 -> {
                helper.getView<TextView>(R.id.mTvCourseType)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_shiping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "${item.getChapterCount()}讲")
            }
            0 -> {
                helper.getView<TextView>(R.id.mTvCourseType)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouye_yingping, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "${item.getChapterCount()}讲")
            }
            2 -> {
                helper.getView<TextView>(R.id.mTvCourseType)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf, 0, 0, 0)
                helper.setText(R.id.mTvCourseType, "PDF")
            }
            else -> {
            }
        }
        helper.setText(R.id.mTvCourseSubTitle, item.getTitle())
        helper.setText(R.id.mTvJoinNum, "${item.getBrowseCount()}次学习")
        // setGone(id, true) makes the view visible, so the original price shows only in mode 1
        // unless mode 3 changes it below.
        helper.setGone(R.id.mTvOriginalPrice, mPayType == 1)
        // Mode 0 shows the free label, mode 1 shows the struck original price and the purchase
        // price, mode 2 shows the purchase price only, and mode 3 looks at each item.
        when (mPayType) {
            0 -> {//免费
                helper.setText(R.id.mTvFinalPrice, mContext.getString(R.string.free))
            }
            1 -> {
                helper.setText(R.id.mTvOriginalPrice, "¥" + "${AppHelper.trimTrailingZeros((item.amount?.div(100)).toString())}")
                // Assigning the flags replaces the old ones with strike-through and anti-aliasing.
                helper.getView<TextView>(R.id.mTvOriginalPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                helper.setText(R.id.mTvFinalPrice, "¥" + "${AppHelper.trimTrailingZeros((item.purchaseAmount?.div(100)).toString())}")
            }
            2 -> {
                helper.setText(R.id.mTvFinalPrice, "¥" + "${AppHelper.trimTrailingZeros((item.purchaseAmount?.div(100)).toString())}")
            }
            3 -> {
                // Checks run in order: item pay type 0 shows free. Pay type 1 with no purchase
                // amount shows the plain amount as the final price. A purchase amount of 0.0 shows
                // the struck original price and "¥0". Anything else shows the struck original
                // price and the purchase price.
                if (item.getPayType() == 0) {
                    helper.setGone(R.id.mTvOriginalPrice, false)
                    helper.setVisible(R.id.mTvFinalPrice, true)
                    helper.setText(R.id.mTvFinalPrice, mContext.getString(R.string.free))
                } else if (item.getPayType() == 1 && item.getPurchaseAmount() == null) {
                    helper.setGone(R.id.mTvOriginalPrice, false)
                    helper.setVisible(R.id.mTvFinalPrice, true)
                    helper.setText(R.id.mTvFinalPrice, "¥" + "${AppHelper.trimTrailingZeros((item.amount?.div(100)).toString())}")
                } else if (item.getPayType() == 1 && item.getPurchaseAmount() == 0.0) {
                    helper.setGone(R.id.mTvOriginalPrice, true)
                    helper.setVisible(R.id.mTvFinalPrice, true)
                    helper.setText(R.id.mTvOriginalPrice, "¥" + "${AppHelper.trimTrailingZeros((item.amount?.div(100)).toString())}")
                    helper.getView<TextView>(R.id.mTvOriginalPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    helper.setText(R.id.mTvFinalPrice, "¥0")
                } else {
                    helper.setGone(R.id.mTvOriginalPrice, true)
                    helper.setVisible(R.id.mTvFinalPrice, true)
                    helper.setText(R.id.mTvOriginalPrice, "¥" + "${AppHelper.trimTrailingZeros((item.amount?.div(100)).toString())}")
                    helper.getView<TextView>(R.id.mTvOriginalPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    helper.setText(R.id.mTvFinalPrice, "¥" + "${AppHelper.trimTrailingZeros((item.purchaseAmount?.div(100)).toString())}")
                }
            }
        }
    }
}
