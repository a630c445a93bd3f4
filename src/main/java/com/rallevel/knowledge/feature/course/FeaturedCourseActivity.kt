/*
 * Shows a paged list of courses for the pay type that a subclass returns from getPayType, which
 * also picks the screen title and how the adapter shows prices. The page field holds the next page
 * to request and only moves forward after a response with records. Pull-to-refresh reloads page 1,
 * and load-more requests whatever page the field holds. Tapping a row asks for login first and
 * then opens the PDF or the regular course detail screen.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_featured_course.*
import org.jetbrains.anko.startActivity

/**
 * 精选课程列表
 */
abstract class FeaturedCourseActivity : WUBaseActivity() {

    /**
     * Created in initData; null until then, so every later use goes through safe calls.
     */
    private var adapter: FeaturedCourseAdapter? = null
    private var pageSize = 10
    /**
     * Next page for load-more; set to requested page + 1 after each response that has records, so
     * a refresh resets it to 2.
     */
    private var page = 1

    // 0=免费课程
    abstract fun getPayType(): Int

    override fun initData(savedInstanceState: Bundle?) {
        mRcvFeaturedCourse.layoutManager = LinearLayoutManager(this)
        adapter = FeaturedCourseAdapter(getPayType())
        mRcvFeaturedCourse.adapter = adapter
        // Items are cast to CourseBean, so the adapter must only ever hold CourseBean rows.
        adapter?.setOnItemClickListener { quickAdapter, _, position: Int ->
            val bean: CourseBean = quickAdapter.getItem(position) as CourseBean
            navigateToCourse(bean)
        }
        // Refresh passes refresh=true so no full-screen loading view appears, and a failure leaves
        // the list as it was.
        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(frameLayout: RefreshFrameLayout) {
                loadCourses(1, true)
            }
        })
        adapter?.setOnLoadMoreListener({
            loadCourses(page, true)
        }, mRcvFeaturedCourse)
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun initViews() {
        // The first load uses refresh=false, so it shows the loading state and, on failure, the
        // error state.
        loadCourses(1, false)
    }

    private fun navigateToCourse(bean: CourseBean) {
        // Navigation happens only inside the login callback, so nothing opens if login does not
        // succeed.
        AppHelper.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, object : AppHelper.LoginSuccessCallback {
            override fun onLoginSuccess() {
                // Content type 2 opens the PDF screen and any other type opens the regular detail
                // screen; both get the id under "course_id".
                if (bean.getContentType() == 2) {
                    this@FeaturedCourseActivity.startActivity<CoursePDFDetailActivity>(Pair("course_id", bean.getId()))
                } else {
                    this@FeaturedCourseActivity.startActivity<CourseDetailActivity>(Pair("course_id", bean.getId()))
                }
            }
        })
    }


    @SuppressLint("CheckResult")
    private fun loadCourses(page: Int, refresh: Boolean) {
        // During a page-1 refresh, load-more is turned off so a paging request cannot run
        // alongside it. doFinally turns it back on and stops the refresh animation on both success
        // and error.
        CourseApi.fetchCoursesByPayType(getPayType(), page, pageSize).doOnSubscribe(Consumer<Disposable> {
            if (!refresh) {
                showLoading()
            }
            if (refresh && page == 1) {
                adapter?.setEnableLoadMore(false)
            }
        }).doFinally(Action {
            if (refresh && page == 1) {
                adapter?.setEnableLoadMore(true)
                mRefreshLayout.finishRefresh()
            }
        })
                .subscribe(Consumer<BaseResponse<ListResponse<CourseBean>>> {
                    // Page 1 replaces the list and later pages append to it, so a refresh drops
                    // rows loaded before.
                    if (ObjectUtils.isNotEmpty(it.data?.records)) {
                        showContent()
                        if (page == 1) {
                            adapter?.setNewData(it.data?.records)
                        } else {
                            adapter?.addData(it.data?.records!!)
                        }
                        // End check, e.g. total 25 and pageSize 10: after page 3 the adapter holds
                        // 25, and 25 >= 25 ends load-more. A missing total counts as 0 and also
                        // ends it.
                        val currentCount = adapter?.getData()?.size ?: 0
                        val totalCount = it.data?.total ?: 0
                        if (currentCount >= totalCount) {
                            adapter?.loadMoreEnd(true)
                        } else {
                            adapter?.loadMoreComplete()
                        }
                        this@FeaturedCourseActivity.page = page + 1
                    } else if (page != 1) {
                        adapter?.loadMoreEnd(true)
                    } else {
                        showEmpty()
                    }
                }, Consumer<Throwable> {
                    // A failed load-more shows the adapter's retry footer. A failed page-1 refresh
                    // shows nothing extra beyond doFinally stopping the spinner.
                    if (refresh && page != 1) {
                        adapter?.loadMoreFail()
                    }
                    if (!refresh) {
                        showError()
                    }
                }, EmptyAction, Consumer<Disposable> {
            // The subscription is handed to addDisposable instead of being kept here.
            addDisposable(it)
        })
    }

    override fun getTitleText(): String {
        // Pay type 0 gets the free title; every other type gets the discount title.
        return if (getPayType() == 0) getString(R.string.course_free_title) else
            getString(R.string.course_discount_title)
    }

    override fun getLayoutId(): Int = R.layout.activity_featured_course

    /**
     * No-op completion callback needed to reach the subscribe overload that takes an onSubscribe
     * consumer.
     */
    private object EmptyAction : Action {
        override fun run() {

        }
    }
}
