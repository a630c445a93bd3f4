/*
 * Shows the courses of one category as a paged list with pull-to-refresh and load-more. initData
 * reads the category id and title from the intent and wires up the adapter, item clicks and both
 * gestures, and initViews then starts the first load. Every load goes through requestList, which
 * fetches one page for courseCateId and either replaces or extends the adapter data. The page
 * field remembers the next page to ask for. Tapping a course opens a detail screen behind a login
 * check.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CourseRecord
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.activity_course_list.*
import org.jetbrains.anko.startActivity

class CourseListActivity : WUBaseActivity() {

    /**
     * Category id read from the course_cate_id extra (0 if absent) and sent with every page
     * request.
     */
    private var courseCateId: Int = 0

    private var courseCateTitle: String? = null

    private var adapter: CourseAdapter? = null

    private var pageSize = 10
    /**
     * Next page to request: it starts at 1 and is set to the loaded page plus one after each
     * non-empty result, so each load-more moves forward.
     */
    private var page = 1

    /**
     * The detail screen is started only from the login-success callback, and it gets the record id
     * as course_id.
     */
    private fun openDetail(record: CourseRecord) {
        AppHelper.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, object : AppHelper.LoginSuccessCallback {
            override fun onLoginSuccess() {
                // content type 2 is a PDF course
                if (record.contentType == 2) {
                    startActivity<CoursePDFDetailActivity>("course_id" to record.id)
                } else {
                    startActivity<CourseDetailActivity>("course_id" to record.id)
                }
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        courseCateId = intent.extras.getInt("course_cate_id", 0)
        courseCateTitle = intent.extras.getString("course_cate_title", "课程")

        adapter = CourseAdapter()
        mRcvCourseList.layoutManager = LinearLayoutManager(this)
        mRcvCourseList.adapter = adapter
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { quickAdapter, _, position ->
            val model = quickAdapter.getItem(position) as CourseRecord
            openDetail(model)
        }
        // Load-more passes isPullToRefresh as true with the stored page, so in requestList the
        // flag means "not the first load", and page 1 with the flag set is a pull refresh.
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { requestList(page, pageSize, true) }, mRcvCourseList)

        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(frame: RefreshFrameLayout) {
                // A refresh always restarts at page 1, so its result replaces the list and resets
                // page to 2.
                requestList(1, pageSize, true)
            }

        })
    }

    override fun getTitleText(): String? {
        return courseCateTitle
    }

    @SuppressLint("CheckResult")
    private fun requestList(page: Int, pageSize: Int, isPullToRefresh: Boolean) {
        // The parameters page and pageSize shadow the fields, so the field is written only through
        // this.page.
        CourseApi.fetchHomeConfigItems(courseCateId, page, pageSize)
                .doOnSubscribe {
                    if (!isPullToRefresh) {
                        showLoading()
                    }
                    // Load-more is switched off during a page-1 refresh so the two requests don't
                    // overlap; doFinally switches it back on after success, error or disposal.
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
                        showContent()
                        if (page == 1) {
                            adapter?.setNewData(response.data?.records!!)
                        } else {
                            adapter?.addData(response.data?.records!!)
                        }
                        // Example with total 25 and pageSize 10: pages 1 and 2 leave 10 and 20
                        // items and call loadMoreComplete, then page 3 brings 5 more, the size
                        // reaches 25, and loadMoreEnd stops further loads. A missing total counts
                        // as 0 and ends paging after the first non-empty page.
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
                    // The subscription is handed to the base class through addDisposable.
                    addDisposable(it)
                }
    }

    override fun initViews() {
        requestList(1, pageSize, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_list
    }

    override fun hasLoadManager(): Boolean = true

}
