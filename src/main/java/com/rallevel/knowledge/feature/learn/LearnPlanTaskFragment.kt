/*
 * Shows a learning plan's stages and tasks as one list in a lazily initialised tab. The plan
 * details come in as a Serializable argument from newInstance, or later through setDetails.
 * setupList flattens them into StageDetail rows: one title row per stage, followed by its tasks,
 * with numbering and flags filled in. Only linkable task rows open a LearnTaskDialog when tapped.
 */
package com.rallevel.knowledge.feature.learn

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.learn.LearnPlanDetailsResponse
import com.rallevel.knowledge.data.entity.learn.StageDetail
import com.rallevel.knowledge.widget.dialog.LearnTaskDialog
import kotlinx.android.synthetic.main.fragment_learn_plan_task.*

/**
 * 次级标签页：任务列表页
 */
class LearnPlanTaskFragment : WUBaseFragment() {

    private var details: LearnPlanDetailsResponse? = null

    companion object Factory {
        fun newInstance(response: LearnPlanDetailsResponse?): LearnPlanTaskFragment {
            val fragment = LearnPlanTaskFragment()
            val bundle = Bundle()
            bundle.putSerializable("learn_plan_details", response)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_learn_plan_task

    override fun initData(savedInstanceState: Bundle?) {
        // as? leaves details null when the argument is missing or of another type, and setupList
        // then shows the empty state.
        details = arguments?.getSerializable("learn_plan_details") as? LearnPlanDetailsResponse
        mRcvTask.layoutManager = LinearLayoutManager(hostActivity)
    }

    override fun initLazyView() {
        // The list is only built once the tab is lazily initialised, not in initData.
        setupList()
    }

    override fun initView() {

    }

    /**
     * 建立列表
     */
    private fun setupList() {
        showLoading()
        val data = mutableListOf<StageDetail>()
        val response = details
        if (response != null && ObjectUtils.isNotEmpty(response.stageList)) {
            var no = 1
            // Each stage first gets a synthetic title row that carries only the stage name, and
            // then its tasks.
            response.stageList.forEach {
                // 阶段标题行
                data.add(StageDetail(0, 0, 0, 0, 0, 0L, 0L, 0, false, false, 0.0, it.name, 0.0, 0.0, 0L, 0,
                        0L, "", 0, 1))

                // Task numbers run across all stages. For example, two tasks in stage A are
                // numbered 1 and 2, and stage B's first task is 3.
                it.stageDetailList.forEachIndexed { index, stage ->
                    stage.layoutType = 2
                    stage.taskNo = no
                    stage.learnPlanId = response.id
                    // isJoinLearn is true when onStudentList is above 0.
                    stage.isJoinLearn = response.onStudentList > 0
                    // Only the last index of each stage is flagged, which drives the divider or
                    // spacer choice in LearnPlanTaskAdapter.
                    stage.lastTaskForStage = index == (it.stageDetailList.size - 1)
                    no++
                    data.add(stage)
                }
            }
        }
        adapter = LearnPlanTaskAdapter(data)
        adapter?.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                    val task = adapter.getItem(position) as StageDetail
                    // Title rows and tasks with a linkType other than 1 ignore taps.
                    if (task.layoutType == 2 && task.linkType == 1) {
                        LearnTaskDialog(hostActivity, task).show()
                    }
                }
        mRcvTask.adapter = adapter
        // With data the content is shown after disposeAll. With no stages or no details the empty
        // state is shown.
        if (ObjectUtils.isNotEmpty(data)) {
            disposeAll()
        } else {
            showEmpty()
        }
    }

    // Replaces the details and rebuilds the list with a new adapter each time.
    fun setDetails(details: LearnPlanDetailsResponse?) {
        this.details = details
        setupList()
    }

    /**
     * 学习计划adapter
     */
    private var adapter: LearnPlanTaskAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
