/*
 * Shows a paged, sortable list of learning plans fetched from LearnPlanApi, and opens a plan's
 * details screen when a row is tapped. initData wires the list, load-more, pull-to-refresh and two
 * sort labels. initViews does the first full-screen load. All of them call loadLearnPlans, whose
 * isPaging and showLoadingDialog flags choose which loading, empty and error feedback to show. The
 * fields page and sortType are shared between the loads: load-more reads page, and every load
 * reads sortType.
 */
package com.rallevel.knowledge.feature.learn

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.LearnPlanApi
import com.rallevel.knowledge.data.entity.course.LearnPlan
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.activity_learn_list.*
import org.jetbrains.anko.startActivity

/**
 * 学习计划列表
 */
class LearnPlanListActivity : WUBaseActivity() {

    override fun getTitleText(): String
        = getString(R.string.learn_plan)

    override fun getLayoutId() = R.layout.activity_learn_list

    override fun hasLoadManager() = true

    /**
     * Holds null for no sort, "time" for the newest label or "progress" for the progress label,
     * and is passed with every request.
     */
    private var sortType: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        mRcvList?.layoutManager = LinearLayoutManager(this)
        adapter = LearnPlanAdapter()
        mRcvList?.adapter = adapter
        // Passes the plan's id and name to the details screen under the keys "learn_plan_id" and
        // "learn_plan_name".
        adapter?.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                    val plan = adapter.getItem(position) as LearnPlan
                    startActivity<LearnPlanDetailsActivity>(
                            "learn_plan_id" to plan.id,
                            "learn_plan_name" to plan.name
                    )
                }
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Requests the page after the last one that returned records. For example, after page
            // 1 succeeds, page is 2.
            loadLearnPlans(sortType, page, pageSize, true, false)
        }, mRcvList)

        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(layout: RefreshFrameLayout?) {
                // Always reloads page 1 in paging mode, so doFinally re-enables load-more and ends
                // the refresh animation.
                loadLearnPlans(sortType, 1, pageSize, true, false)
            }
        })

        mTvNew.isSelected = false
        mTvProgress.isSelected = false
        // The two labels act as exclusive toggles. Tapping a selected label clears it and resets
        // sortType to null, and tapping one always deselects and greys the other.
        mTvNew.setOnClickListener {
            mTvNew.isSelected = !mTvNew.isSelected
            mTvProgress.setTextColor(ContextCompat.getColor(this, R.color.fourth_txt_black_color))
            mTvNew.setTextColor(ContextCompat.getColor(this,
                    if (mTvNew.isSelected) R.color.main_txt_red_color else R.color.fourth_txt_black_color))
            mTvProgress.isSelected = false
            sortType = if (mTvNew.isSelected) "time" else null
            // Sets sortType before refresh(), so the reload uses the new order.
            refresh()
        }
        mTvProgress.setOnClickListener {
            mTvProgress.isSelected = !mTvProgress.isSelected
            mTvNew.setTextColor(ContextCompat.getColor(this, R.color.fourth_txt_black_color))
            mTvProgress.setTextColor(ContextCompat.getColor(this,
                    if (mTvProgress.isSelected) R.color.main_txt_red_color else R.color.fourth_txt_black_color))
            mTvNew.isSelected = false
            sortType = if (mTvProgress.isSelected) "progress" else null
            refresh()
        }
    }

    override fun initViews() {
        // Non-paging load of page 1, so the page-wide loading state is shown, and a failure shows
        // the error state.
        loadLearnPlans(sortType, 1, pageSize, isPaging = false, showLoadingDialog = false)
    }

    fun refresh() {
        // The branch depends on ObjectUtils.isNotEmpty applied to the adapter data. One branch reloads page 1 in
        // paging mode with a dialog; the other repeats the initial full-page load.
        if (ObjectUtils.isNotEmpty(adapter?.data)) {
            loadLearnPlans(sortType, 1, pageSize, isPaging = true, showLoadingDialog = true)
        } else {
            initViews()
        }
    }

    /**
     * 学习计划适配器
     */
    private var adapter: LearnPlanAdapter? = null

    /**
     * 当前页码, 默认1
     */
    private var page = 1

    /**
     * 每页多少条, 默认10
     */
    private val pageSize = 10

    /**
     * @param isPaging 是否分页
     * @param showLoadingDialog 是否显示进度框
     */
    @SuppressLint("CheckResult")
    private fun loadLearnPlans(
            sortType: String?,
            pageNum: Int,
            pageSize: Int,
            isPaging: Boolean,
            showLoadingDialog: Boolean
    ) {
        // Loads one page and either replaces or extends the adapter data, then updates page and
        // the load-more state.
        LearnPlanApi.queryLearnPlans(sortType, pageNum, pageSize)
                .doOnSubscribe {
                    if (!isPaging) {
                        showLoading()
                    }
                    if (showLoadingDialog) {
                        showDefaultLoading()
                    }
                    // Load-more stays disabled while page 1 reloads in paging mode, and doFinally
                    // turns it back on.
                    if (isPaging && pageNum == 1) {
                        adapter?.setEnableLoadMore(false)
                    }
                }.doFinally {
                    if (isPaging && pageNum == 1) {
                        adapter?.setEnableLoadMore(true)
                        mRefreshLayout.finishRefresh()
                    }
                    if (showLoadingDialog) {
                        hideLoading()
                    }
                }.subscribe({
                    val listResponse = it.data
                    // ObjectUtils.isNotEmpty is false for a null or empty records list, so the
                    // non-null assertions below only run on real data.
                    if (ObjectUtils.isNotEmpty(listResponse?.records)) {
                        showContent()
                        // Page 1 replaces the list, and any later page appends to it.
                        if (pageNum == 1) {
                            adapter?.setNewData(it.data?.records!!)
                        } else {
                            adapter?.addData(it.data?.records!!)
                        }
                        val dataSize = adapter?.data?.size ?: 0
                        val total = it.data?.total ?: 0
                        // The item count is compared with the server total. With a total of 25 and
                        // a page size of 10, page 3 brings the count to 25 and load-more ends. A
                        // missing total counts as 0, which ends load-more after any non-empty
                        // page.
                        if (dataSize >= total) { // 数据完全加载完毕
                            adapter?.loadMoreEnd(true)
                        } else { // 本次加载成功
                            adapter?.loadMoreComplete()
                        }
                        // page advances only when records came back.
                        page = pageNum + 1
                    } else if (pageNum == 1) {
                        showEmpty()
                    } else {
                        adapter?.loadMoreEnd(true)
                    }
                }, {
                    // A failed later page marks load-more as failed, and a failed initial load
                    // shows the error state. A failed page-1 refresh only runs the doFinally
                    // cleanup.
                    if (isPaging && pageNum != 1) {
                        adapter?.loadMoreFail()
                    }
                    if (!isPaging) {
                        showError()
                    }
                }, {}, { addDisposable(it) })
    }

}
