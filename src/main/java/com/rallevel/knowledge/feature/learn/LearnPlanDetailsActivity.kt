/*
 * Shows one learning plan: reads the plan id and name from the intent, fetches the details through
 * LearnPlanApi and binds them into a pager with three tabs (intro, tasks, comments). The task
 * fragment is kept in a field so later reloads can push new data into it without rebuilding the
 * tabs. Message events with code 2460 either reload the whole page or report study time and then
 * refresh the tasks, while code 2337 refreshes the tasks without showing a loading state. The
 * refresh paths do nothing until the first successful bind has created the task fragment.
 */
package com.rallevel.knowledge.feature.learn

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.learn.LearnPlanDetailsResponse
import com.rallevel.knowledge.data.entity.learn.TaskEvent
import com.rallevel.knowledge.data.api.LearnPlanApi
import com.rallevel.knowledge.feature.course.IntroduceFragment
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.event.Event
import com.rallevel.library.event.MessageEvent
import kotlinx.android.synthetic.main.activity_learn_plan_details.*

/**
 *Des 学习计划详情Activity
 */
class LearnPlanDetailsActivity : WUBaseActivity() {

    private var planName:String = ""
    private var planId:Long = 0L
    private var planDetails:LearnPlanDetailsResponse? = null

    // Set only by bindPlanDetails; while it is null, the ?. calls in the refresh paths skip the
    // update.
    private var taskFragment:LearnPlanTaskFragment? = null

    override fun getTitleText(): String {
        return planName
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_learn_plan_details
    }

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarColor(this, 0)
        planId = intent.getLongExtra("learn_plan_id", 0L)
        // Falls back to "" when extras are missing; getTitleText returns this value as the title.
        planName = intent.extras?.getString("learn_plan_name", "") ?: ""
    }

    override fun request() {
        loadPlanDetails()
    }

    // With isRefresh false (first load), this drives the content, empty and error screens and
    // rebuilds every tab; with true, it shows an overlay loader, only updates the task fragment
    // and ignores errors.
    @SuppressLint("CheckResult")
    private fun loadPlanDetails(isRefresh:Boolean = false) {
        LearnPlanApi.queryLearnPlanDetail(planId)
                .doOnSubscribe {
                    if (isRefresh) {
                        showDefaultLoading()
                    } else {
                        showLoading()
                    }
                }
                .doOnTerminate {
                    // Only the refresh mode hides its overlay here; the first load leaves the
                    // screen state to showContent, showEmpty or showError.
                    if (isRefresh) {
                        hideLoading()
                    }
                }
                .subscribe({ response ->
                    if (ObjectUtils.isNotEmpty(response.data)) {
                        if (!isRefresh) {
                            showContent()
                            bindPlanDetails(response.data)
                        } else {
                            taskFragment?.setDetails(response.data)
                        }
                    } else {
                        // Empty data shows the empty screen in both modes.
                        showEmpty()
                    }
                }, { error ->
                    if (!isRefresh) {
                        showError()
                    }
                }, {

                }, {
                    disposable ->
                    addDisposable(disposable)
                })
    }

    private fun bindPlanDetails(details:LearnPlanDetailsResponse?) {
        planDetails = details
        taskFragment = LearnPlanTaskFragment.newInstance(details)
        AppHelper.loadImageWithLogo2(mIvCover, details?.coverUrl)
        mTvTitle.text = details?.name
        mTvNum.text = "${details?.pointNum}关卡"
        // process is scaled to a percentage and truncated, e.g. 0.456 becomes 45.6, then 45, so it
        // shows "进度45%".
        mTvProgress.text = "进度${details?.process?.times(100)?.toInt()}%"
        mSlidingTab.setViewPager(mViewPager, arrayOf("简介", "学习任务", "评论"), supportFragmentManager, arrayListOf<Fragment?>(
                IntroduceFragment.newInstance(details?.brief),
                taskFragment,
                LearnPlanCommentFragment.newInstance(details?.id ?: 0L, details?.comment == 0)
        ))
        // Index 1 matches "学习任务", so the page opens on the task tab.
        mSlidingTab.currentTab = 1
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        if (event != null && event.code == 2460) {
            val taskEvent = event.data as TaskEvent
            // A time of 0 means there is nothing to report, so request() reloads the page and
            // rebinds all tabs.
            if (taskEvent.time == 0) {
                request()
            } else {
                scheduleStageTask(taskEvent.stageId, taskEvent.time)
            }
        } else if (event != null && event.code == 2337) {
            // Fetches the plan again with no loading UI and updates only the task tab; errors are
            // dropped.
            LearnPlanApi.queryLearnPlanDetail(planId)
                    .subscribe({ details ->
                        taskFragment?.setDetails(details.data)
                    }, { error ->

                    }, {

                    }, {
                        disposable ->
                        addDisposable(disposable)
                    })
        }
    }

    // 课程页以 Event(2460) 回传学习时长
    override fun onMessageEvent(event: Event<*>?) {
        // Wraps a generic Event as a MessageEvent so both event kinds go through the same code
        // dispatch.
        if (event != null) onMessageEvent(MessageEvent(event.code, event.data))
    }

    @SuppressLint("CheckResult")
    private fun scheduleStageTask(stageId: Long, time: Int) {
        // report the progress, then reload the plan to refresh the task list
        LearnPlanApi.updateCourseProgress(stageId, time * 1000)
                .flatMap {
                    // The detail fetch runs only after the progress call emits, and an error in
                    // that call skips it; a time of 90 was sent as 90000.
                    LearnPlanApi.queryLearnPlanDetail(planId)
                }
                .doOnSubscribe {
                    showDefaultLoading()
                }
                .doOnTerminate {
                    // Runs on both success and error, so the overlay from doOnSubscribe is always
                    // removed.
                    hideLoading()
                }
                .subscribe({ details ->
                    if (ObjectUtils.isNotEmpty(details.data)) {
                        taskFragment?.setDetails(details.data)
                    } else {
                        showEmpty()
                    }
                }, {

                }, {

                }, {
                    disposable ->
                    addDisposable(disposable)
                })
    }

    override fun isTransparent(): Boolean {
        return true
    }
}
