/*
 * Binds a learning-plan row by loading the cover image and showing the name, validity period and
 * progress percentage.
 */
package com.rallevel.knowledge.feature.learn

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.LearnPlan
import com.rallevel.knowledge.util.AppHelper
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 学习计划adapter
 */
class LearnPlanListAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_learn_plan_list) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Each item is cast to LearnPlan, so any other type in the data throws.
        bindItem(helper, item as LearnPlan)
    }

    /**
     * 绑定数据
     */
    protected fun bindItem(helper: BaseViewHolder, item: LearnPlan) {
        AppHelper.loadImage(helper.getView<ImageView>(R.id.mIvCover), item.coverUrl)
        helper.setText(R.id.mTvLearnPlanName, item.name)
        // An endTime of 0 shows a permanent validity. Otherwise start and end are formatted as
        // yyyy-MM-dd.
        if (item.endTime == 0L) {
            helper.setText(R.id.mTvLearnPlanTime, "有效期：永久")
        } else {
            helper.setText(R.id.mTvLearnPlanTime, "有效期：${TimeUtils.millis2String(
                    item.startTime,
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            )}~${TimeUtils.millis2String(item.endTime, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))}")
        }
        // process is a fraction, and toInt truncates it. For example, 0.456 shows as 45%.
        helper.setText(R.id.mTvTaskProgress, "进度：${(item.process * 100).toInt()}%")
    }
}
