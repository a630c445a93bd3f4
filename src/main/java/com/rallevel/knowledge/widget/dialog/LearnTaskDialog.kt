/*
 * Shows one learn-plan stage in a bottom sheet (task number, name, progress, finished state,
 * course or exam) and picks the start button's label and click handler from that stage. Views are
 * bound in onCreateView and filled in setUiBeforeShow, so the nullable view fields stay null until
 * the dialog builds its view. The click listeners are given this dialog so they can reach
 * activityContext, startButton and scheduleDismiss. JoinLearnPlanClickListener also rewrites the
 * button after a successful join.
 */
package com.rallevel.knowledge.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.learn.StageDetail
import com.rallevel.library.widget.dialog.animation.bottomenter.BottomEnterAnimation
import com.rallevel.library.widget.dialog.animation.bottomexit.BottomExitAnimation
import com.rallevel.library.widget.dialog.base.BottomBaseDialog
import com.rallevel.library.widget.roundview.RoundTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class LearnTaskDialog(context: Context,
                      private val stageDetail: StageDetail?) : BottomBaseDialog<LearnTaskDialog>(context) {

    private var ivClose: ImageView? = null
    /**
     * Internal so JoinLearnPlanClickListener can relabel and rewire it after joining.
     */
    internal var startButton: TextView? = null
    private var taskNoView: TextView? = null
    private var taskNameView: TextView? = null
    private var progressView: TextView? = null
    private var finishButton: RoundTextView? = null
    private var typeView: TextView? = null

    // Context the dialog was created with, also used by the click listeners
    internal val activityContext get() = mContext

    override fun onCreateView(): View {
        showAnim(BottomEnterAnimation())
        dismissAnim(BottomExitAnimation())

        val view = View.inflate(context, R.layout.dialog_learn_task, null)

        ivClose = view.findViewById(R.id.mIvClose)
        startButton = view.findViewById(R.id.mTvStart)
        taskNoView = view.findViewById(R.id.mTvTaskNo)
        taskNameView = view.findViewById(R.id.mTvTaskName)
        progressView = view.findViewById(R.id.mTvTaskProgress)
        finishButton = view.findViewById(R.id.mTvTaskFinish)
        typeView = view.findViewById(R.id.mTvType)
        return view
    }

    override fun setUiBeforeShow() {
        // With no stage nothing is bound, not even the close icon.
        val detail = stageDetail ?: return
        ivClose?.setOnClickListener { dismiss() }
        taskNoView?.text = "第${detail.taskNo}关"
        taskNameView?.text = detail.targetName
        // process is scaled by 100 and truncated: 0.456 becomes 45.6, then 45, shown as 45%.
        progressView?.text = "进度：${(detail.process * 100).toInt()}%"
        finishButton?.text = if (detail.finish == 1) "已完成" else "未完成"
        typeView?.text = if (detail.type == 1) "课程" else "考试"
        finishButton?.delegate?.setBackgroundColor(ContextCompat.getColor(activityContext, if (detail.finish == 1) R.color
                .main_txt_red_color else R.color.bg_gray_color))

        // A stage not yet joined gets the join button. A joined course reads again, start or
        // continue depending on its finish flag and progress. A joined exam always gets the exam
        // button.
        if (detail.isJoinLearn) {
            if (detail.type == 1) {
                if (detail.finish == 1) {
                    startButton?.text = "再次学习"
                } else if (detail.process == 0.0) {
                    startButton?.text = "开始学习"
                } else {
                    startButton?.text = "继续学习"
                }
                startButton?.setOnClickListener(StartCourseClickListener(detail, this))
            } else {
                startButton?.text = "进入考试"
                startButton?.setOnClickListener(StartExamClickListener(detail, this))
            }
        } else {
            startButton?.text = "加入学习计划"
            startButton?.setOnClickListener(JoinLearnPlanClickListener(detail, this))
        }
    }

    @SuppressLint("CheckResult")
    internal fun scheduleDismiss() {
        // timer emits on a background scheduler, so the result is moved to the main thread, and
        // dismiss runs 500 ms after the call.
        io.reactivex.Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> { dismiss() })
    }
}
