/*
 * Shows a paged list of courses that match a search keyword, and opens the right detail screen
 * when a row is tapped. newInstance stores the keyword in the arguments, and initData reads it
 * back and wires the adapter, pull-to-refresh and load-more. initLazyView makes the first request,
 * and every request then goes through loadCourses, which replaces or appends the returned records.
 * The pageNum field is shared state: each non-empty response sets it to the next page, and the
 * load-more listener reads it for its next call.
 */
package com.rallevel.knowledge.feature.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.feature.course.CourseDetailActivity
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.activity_course_list.*
import org.jetbrains.anko.startActivity

class SearchCourseListFragment:WUBaseFragment(){

    private var adapter: SearchCourseAdapter? = null
    private var keyword: String = ""

    /**
     * pageSize is sent with every request; pageNum starts at 1 and is only advanced inside
     * loadCourses.
     */
    private var pageSize: Int = 10 // 每次最多加载10条
    private var pageNum: Int = 1   // 当前加载页

    override fun initData(bundle: Bundle?) {
        keyword = arguments?.getString("keyword") ?: ""
        mRcvCourseList.layoutManager = LinearLayoutManager(_mActivity)
        adapter = SearchCourseAdapter()
        mRcvCourseList.adapter = adapter

        // The tapped row is cast to CourseBean, so the adapter must hold only the records set by
        // loadCourses.
        adapter?.setOnItemClickListener { quickAdapter, _, position ->
            val bean = quickAdapter.getItem(position) as CourseBean
            openCourseDetail(bean)

        }

        // 设置下拉刷新监听
        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(yunRefreshLayout: RefreshFrameLayout?) {
                // A refresh restarts at page 1 with isLoadMore true, so loadCourses skips the
                // full-screen loading view and instead locks load-more until the request ends.
                loadCourses(pageNum = 1, isLoadMore = true)
            }
        })

        // 设置加载更多监听
        adapter?.setOnLoadMoreListener({
            // Reads the pageNum field, so this asks for the page after the last one that returned
            // records.
            loadCourses(pageNum, isLoadMore = true)
        }, mRcvCourseList)
    }

    // 跳转课程详情
    private fun openCourseDetail(bean: CourseBean) {
        // Navigation sits inside the callback, so it runs only when AppHelper calls
        // onLoginSuccess.
        AppHelper.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, object : AppHelper.LoginSuccessCallback {
            override fun onLoginSuccess() {

                // A contentType of 2 opens the PDF detail screen and any other value opens the
                // regular one; both receive the course id under "course_id".
                if (bean.contentType == 2) {
                    _mActivity.startActivity<CoursePDFDetailActivity>("course_id" to bean.id)
                } else {
                    _mActivity.startActivity<CourseDetailActivity>("course_id" to bean.id)
                }
            }
        })
    }

    /**
     * isLoadMore false marks the first load, which shows the loading view and, on error, the error
     * view; a refresh is isLoadMore with pageNum 1; every other page reports failure through
     * loadMoreFail. The pageNum parameter shadows the field, which is written back through the
     * labelled this.
     */
    @SuppressLint("CheckResult")
    private fun loadCourses(pageNum: Int, isLoadMore: Boolean) {
        CourseApi.searchCourses(keyword, pageNum, pageSize)
                .doOnSubscribe {
                    if (!isLoadMore) {
                        showLoading()
                    }
                    if (isLoadMore && pageNum == 1) {
                        adapter?.setEnableLoadMore(false)
                    }
                }
                .doFinally(Action {
                    if (isLoadMore && pageNum == 1) {
                        adapter?.setEnableLoadMore(true)
                        mRefreshLayout.finishRefresh()
                    }
                })
                .subscribe({
                    // Non-empty records replace the list on page 1 and are appended otherwise. For
                    // example, with total 25, pages of 10, 10 and 5 leave 10, 20 and 25 rows, so
                    // the first two calls end in loadMoreComplete, the third ends in loadMoreEnd,
                    // and the field moves to 2, 3 and then 4.
                    if (ObjectUtils.isNotEmpty(it.data?.records)) {
                        disposeAll()
                        if (pageNum == 1) {
                            adapter?.setNewData(it.data?.records)
                        } else {
                            adapter?.addData(it.data?.records!!)

                        }
                        val dataSize = adapter?.data?.size ?: 0
                        val totalSize = it.data?.total ?: 0
                        if (dataSize >= totalSize) {
                            adapter?.loadMoreEnd(true)
                        } else {
                            adapter?.loadMoreComplete()
                        }
                        this@SearchCourseListFragment.pageNum = pageNum + 1
                    } else if (pageNum != 1) {
                        adapter?.loadMoreEnd(true)
                    } else {
                        showEmpty()
                    }
                }, {
                    // A failed refresh matches neither branch, so only doFinally resets its state.
                    if (isLoadMore && pageNum != 1) {
                        adapter?.loadMoreFail()
                    }
                    if (!isLoadMore) {
                        showError()
                    }
                }, NoOpAction, {
                    addDisposable(it)
                })
    }

    /**
     * Fills the completion slot of the four-argument subscribe, which is the overload that hands
     * the subscription to addDisposable.
     */
    private object NoOpAction : Action {
        override fun run() {
        }
    }

    /**
     * The initial request is for page 1 as a first load, not as a load-more.
     */
    override fun initLazyView() {
        loadCourses(1, false)
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_list
    }

    override fun initView() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the keyword under the same key that initData reads; if the key is absent, the
         * keyword becomes empty.
         */
        fun newInstance(keyword: String): SearchCourseListFragment {
            val fragment = SearchCourseListFragment()
            val args = Bundle()
            args.putString("keyword", keyword)
            fragment.arguments = args
            return fragment
        }
    }

}
