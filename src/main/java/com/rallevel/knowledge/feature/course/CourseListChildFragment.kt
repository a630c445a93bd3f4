/*
 * Shows one child section of courses as a paged list with pull-to-refresh and load-more.
 * newInstance stores the section id in the arguments, and initData reads it back and wires up the
 * adapter, item clicks and both gestures. The first page is requested from initLazyView, not from
 * initView, which is empty. Every load goes through requestList, which fetches a page for childId
 * and either replaces or extends the adapter data, and the page field keeps the next page to
 * fetch. A tapped course opens a detail activity once login succeeds.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CourseRecord
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.view_base_ptr_rcv.*
import org.jetbrains.anko.startActivity

class CourseListChildFragment : WUBaseFragment() {

    private var childId: Int = 0

    private var adapter: CourseAdapter? = null

    private var pageSize = 10
    private var page = 1

    companion object {
        /**
         * The id is stored under course_child_id, the same key initData reads, so the fragment
         * should be created here and not through its plain constructor.
         */
        fun newInstance(id: Int) : CourseListChildFragment {
            val fragment = CourseListChildFragment()
            var bundle = Bundle()
            bundle.putInt("course_child_id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData(bundle: Bundle?) {
        // Falls back to 0 when the arguments are missing.
        childId = arguments?.getInt("course_child_id") ?: 0
        mRcvList.layoutManager = LinearLayoutManager(_mActivity)
        adapter = CourseAdapter()
        mRcvList.adapter = adapter
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { quickAdapter, _, position ->
            val model = quickAdapter.getItem(position) as CourseRecord
            openDetail(model)
        }
        // Load-more reuses requestList with the stored page and the flag set to true, so a true
        // flag with page 1 is a pull refresh and with a higher page it is a load-more.
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { requestList(page, pageSize, true) }, mRcvList)

        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(frame: RefreshFrameLayout) {
                // Restarting at page 1 makes the response replace the whole list and resets the
                // page counter to 2.
                requestList(1, pageSize, true)
            }

        })
    }

    private fun openDetail(record: CourseRecord) {
        // Activities are started on the host activity (_mActivity), and only after the login
        // callback fires, with the record id passed as course_id.
        AppHelper.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, object : AppHelper.LoginSuccessCallback {
            override fun onLoginSuccess() {
                // content type 2 is a PDF course
                if (record.contentType == 2) {
                    _mActivity.startActivity<CoursePDFDetailActivity>("course_id" to record.id)
                } else {
                    _mActivity.startActivity<CourseDetailActivity>("course_id" to record.id)
                }
            }
        })
    }

    override fun initLazyView() {
        requestList(1, pageSize, false)
    }

    @SuppressLint("CheckResult")
    private fun requestList(page: Int, pageSize: Int, isPullToRefresh: Boolean) {
        // The page and pageSize parameters hide the fields, so only this.page updates the stored
        // counter.
        CourseApi.fetchCourseList(childId, page, pageSize)
                .doOnSubscribe {
                    if (!isPullToRefresh) {
                        showLoading()
                    }
                    // Disabling load-more during a page-1 refresh prevents a load-more from
                    // running at the same time; doFinally re-enables it and closes the refresh
                    // indicator whether the call succeeds or fails.
                    if (isPullToRefresh && page == 1) {
                        adapter?.setEnableLoadMore(false)
                    }
                }
                .doFinally(Action {
                    if (isPullToRefresh && page == 1) {
                        adapter?.setEnableLoadMore(true)
                        mRefreshLayout.refreshComplete()
                    }
                })
                .subscribe({ response: BaseResponse<ListResponse<CourseRecord>> ->
                    if (ObjectUtils.isNotEmpty(response.data?.records)) {
                        disposeAll()
                        if (page == 1) {
                            adapter?.setNewData(response.data?.records!!)
                        } else {
                            adapter?.addData(response.data?.records!!)
                        }
                        // Example with total 23 and pageSize 10: after pages 1 and 2 the adapter
                        // holds 20 items, so loadMoreComplete allows another load, and page 3 adds
                        // 3 more, making 23, so loadMoreEnd hides further loading. A null total is
                        // treated as 0.
                        if ((adapter?.data?.size ?: 0) >= (response.data?.total ?: 0)) {
                            adapter?.loadMoreEnd(true)
                        } else {
                            adapter?.loadMoreComplete()
                        }
                        this.page = page + 1
                    } else if (page != 1) {
                        adapter?.loadMoreEnd(true)
                    } else {
                        showEmpty()
                    }
                }, { throwable: Throwable ->
                    if (isPullToRefresh && page != 1) {
                        adapter?.loadMoreFail()
                    }
                    if (!isPullToRefresh) {
                        showError()
                    }
                }, {

                }) {
                    // Registering the subscription through addDisposable leaves disposing it to
                    // the base fragment.
                    addDisposable(it)
                }
    }

    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.view_base_ptr_rcv
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun hasLoadManager(): Boolean = true
}
