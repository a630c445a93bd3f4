/*
 * Renders the flattened task list of a learning plan in two row kinds, stage title rows and task
 * rows. convert forwards each item to bindItem, which switches on the view type registered in
 * init. Task rows show the running number, the kind, the target name, a finish dot and either a
 * divider or a spacer.
 */
package com.rallevel.knowledge.feature.learn

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.learn.StageDetail
import com.rallevel.library.widget.roundview.RoundTextView

/**
 * 任务列表Adapter
 */
class LearnPlanTaskAdapter(data: MutableList<StageDetail>) :
        BaseMultiItemQuickAdapter<StageDetail, BaseViewHolder>(data) {

    init {
        // View type 1 uses the stage-title layout and type 2 the task layout. Any other type gets
        // no binding in bindItem.
        addItemType(1, R.layout.item_learn_title)
        addItemType(2, R.layout.item_learn_task)
    }

    override fun convert(helper: BaseViewHolder, item: StageDetail) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: StageDetail) {
        when (helper.itemViewType) {
            1 -> {
                helper.setText(R.id.mTvStageName, item.stageName)
            }
            2 -> {
                helper.setText(R.id.mTvNo, "${item.taskNo}")
                // type 1 shows the course label. Every other value shows the exam label.
                helper.setText(R.id.mTvType, if (item.type == 1) "课程" else "考试")
                helper.setText(R.id.mTvName, item.targetName)
                // Only linkType 1 gets the dark text colour, and the fragment only opens those
                // rows in a dialog.
                helper.setTextColor(
                        R.id.mTvName,
                        ContextCompat.getColor(
                                mContext,
                                if (item.linkType == 1) R.color.main_txt_black_color else R.color.bg_gray_color
                        )
                )
                // The round dot is red when finish is 1 and grey otherwise.
                helper.getView<RoundTextView>(R.id.mTvFinishDot)
                        .delegate
                        .setBackgroundColor(
                                ContextCompat.getColor(
                                        mContext,
                                        if (item.finish == 1) R.color.main_txt_red_color else R.color.bg_gray_color
                                )
                        )
                // Inside a stage, tasks are separated by a divider. The last task of a stage shows
                // an interval spacer instead.
                helper.setGone(R.id.mViewDivider, !item.lastTaskForStage)
                helper.setGone(R.id.mViewInterval, item.lastTaskForStage)
            }
        }
    }
}
