/*
 * Binds LearnPlan items into item_learn_plan rows: a cover image, the name, a validity line and a
 * progress percentage. convert only forwards to bindLearnPlan.
 */
package com.rallevel.knowledge.feature.learn

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.LearnPlan
import com.rallevel.knowledge.util.AppHelper

class LearnPlanAdapter : BaseQuickAdapter<LearnPlan, BaseViewHolder>(R.layout.item_learn_plan) {

    override fun convert(helper: BaseViewHolder, item: LearnPlan) {

        bindLearnPlan(helper, item)
    }

    protected fun bindLearnPlan(helper: BaseViewHolder, item: LearnPlan) {
        helper.run {
            AppHelper.loadImage(getView(R.id.mIvLearnPlanCover), item.coverUrl)
            setText(R.id.mTvLearnPlanTitle, item.name)
            // An endTime of 0 selects the permanent label; any other value is formatted as a date
            // by TimeUtils.millis2String.
            if (item.endTime == 0L) {
                setText(R.id.mTvLearnPlanTime, "有效期：永久")
            } else {
                setText(R.id.mTvLearnPlanTime, "截止时间：${TimeUtils.millis2String(item.endTime)}")
            }
            // process is a fraction, and toInt truncates it: 0.456 becomes 45.6, which shows as
            // 45%.
            setText(R.id.mTvLearnPlanProgress, "进度：${(item.process * 100).toInt()}%")
        }


    }

}
