/*
 * Handles a tap on the learn task dialog's join button by calling LearnPlanApi to join the stage's
 * learn plan. Once the join succeeds, the same button becomes a launcher for the stage's course or
 * exam. The host activity's loading indicator covers the request, and the subscription is
 * registered with that activity through addDisposable. Errors are dropped, so a failed join leaves
 * the button unchanged and only the loading indicator goes away. The dialog's context must be a
 * WUBaseActivity, because every callback casts to it.
 */
package com.rallevel.knowledge.widget.dialog

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.learn.StageDetail
import com.rallevel.knowledge.data.api.LearnPlanApi
import com.rallevel.knowledge.feature.course.CourseDetailActivity
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity
import com.rallevel.knowledge.feature.wuexam.ExamDetailsActivity
import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.Action
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

internal class JoinLearnPlanClickListener(private val stageDetail: StageDetail,
                                          private val dialog: LearnTaskDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // doFinally hides the loading indicator on success, on error and on disposal alike.
        LearnPlanApi.joinLearnPlan(stageDetail.learnPlanId)
                .doOnSubscribe { (dialog.activityContext as WUBaseActivity).showDefaultLoading() }
                .doFinally(Action { (dialog.activityContext as WUBaseActivity).hideLoading() })
                .subscribe({
                    ToastUtils.showShort("成功加入学习计划，开始学习吧！")
                    // Type 1 is the case the dialog labels a course; any other type is treated as
                    // an exam.
                    if (stageDetail.type == 1) {
                        dialog.startButton?.text = "开始学习"
                        dialog.startButton?.setOnClickListener {
                            // contentType 2 opens the PDF course screen and any other value opens
                            // the regular one, with the same extras StartCourseClickListener
                            // sends.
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
                            dialog.scheduleDismiss()
                        }
                    } else {
                        dialog.startButton?.text = "进入考试"
                        dialog.startButton?.setOnClickListener {
                            dialog.activityContext.startActivity<ExamDetailsActivity>(
                                    "wuExamDetailId" to stageDetail.targetId,
                                    "stageId" to stageDetail.id
                            )
                            dialog.scheduleDismiss()
                        }
                    }
                    // Posted only after a successful join, once the button has been rewired.
                    EventBus.getDefault().post(MessageEvent(2337))
                }, IgnoreErrorConsumer, EmptyAction, {
                    (dialog.activityContext as WUBaseActivity).addDisposable(it)
                })
    }
}
