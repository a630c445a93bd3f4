/*
 * Opens the stage's course screen when a joined course stage's start button is tapped, then
 * dismisses the dialog after a short delay.
 */
package com.rallevel.knowledge.widget.dialog

import android.view.View
import com.rallevel.knowledge.data.entity.learn.StageDetail
import com.rallevel.knowledge.feature.course.CourseDetailActivity
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity
import org.jetbrains.anko.startActivity

internal class StartCourseClickListener(private val stageDetail: StageDetail,
                                        private val dialog: LearnTaskDialog) : View.OnClickListener {
    override fun onClick(v: View?) {


        // contentType 2 selects the PDF course screen; every other value uses the regular course
        // detail screen.
        if (stageDetail.contentType == 2) {
            dialog.activityContext.startActivity<CoursePDFDetailActivity>(
                    "course_id" to stageDetail.targetId,
                    "stageId" to stageDetail.id,
                    "isFromLearnPlan" to true
            )
        } else {
            dialog.activityContext.startActivity<CourseDetailActivity>(
                    "course_id" to stageDetail.targetId,
                    "stageId" to stageDetail.id,
                    "isFromLearnPlan" to true
            )
        }
        // scheduleDismiss delays the dismiss by 500 ms instead of closing at once.
        dialog.scheduleDismiss()
    }
}
