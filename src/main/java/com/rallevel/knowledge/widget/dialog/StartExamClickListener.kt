/*
 * Opens the exam details screen for a joined exam stage, passing its target and stage ids, then
 * dismisses the dialog 500 ms later.
 */
package com.rallevel.knowledge.widget.dialog

import android.view.View
import com.rallevel.knowledge.data.entity.learn.StageDetail
import com.rallevel.knowledge.feature.wuexam.ExamDetailsActivity
import org.jetbrains.anko.startActivity

internal class StartExamClickListener(private val stageDetail: StageDetail,
                                      private val dialog: LearnTaskDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Unlike the course path, no isFromLearnPlan extra is sent.
        dialog.activityContext.startActivity<ExamDetailsActivity>(
                "wuExamDetailId" to stageDetail.targetId,
                "stageId" to stageDetail.id
        )
        dialog.scheduleDismiss()
    }
}
