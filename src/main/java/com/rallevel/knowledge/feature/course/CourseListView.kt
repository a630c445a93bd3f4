/*
 * Shows a paged, pull-to-refresh list of courses inside a host activity, and switches a state
 * layout between content, empty, loading, error and no-network views. createView must be called
 * first: it stores the activity, inflates the layout, binds the views and starts a first-page
 * load. Every load goes through loadCourses, which sends no request while categoryId is null. A
 * page that returns records moves the shared page counter on, and setCategoryId or setKeyword
 * reload the list from page one.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.course.CourseRecord
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import com.rallevel.library.widget.refresh.YunRefreshLayout
import com.rallevel.library.widget.statelayout.MultiStateLayout
import com.rallevel.library.widget.statelayout.OnStateViewCreatedListener
import org.jetbrains.anko.startActivity

@SuppressLint("CheckResult")
class CourseListView {
    private var activity: WUBaseActivity? = null

    private var refreshLayout: YunRefreshLayout? = null

    private var recyclerView: RecyclerView? = null

    private var adapter: CourseAdapter? = null

    private var stateLayout: MultiStateLayout? = null

    private var categoryId: Int? = null

    private var keyword: String? = null

    /**
     * The next page that load-more requests. It is set to one past the last page that returned
     * records.
     */
    private var page = 1

    private var pageSize = 10

    fun createView(activity: WUBaseActivity): View {
        this.activity = activity
        return View.inflate(this.activity, R.layout.view_status_ptr_rcv, null).apply {
            bindViews(this)
            // This sends a request only if setCategoryId was called earlier, since loadCourses
            // does nothing while categoryId is null.
            loadFirstPage()
        }
    }

    private fun bindViews(view: View?) {
        refreshLayout = view?.findViewById(R.id.mRefreshLayout)
        recyclerView = view?.findViewById(R.id.mRecyclerView)
        stateLayout = view?.findViewById(R.id.mMultiStateLayout)

        initStateLayout()

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        adapter = CourseAdapter()
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(frame: RefreshFrameLayout) {
                // A refresh always reloads page one with isRefresh true, so the state layout keeps
                // its current view and doFinally closes the pull indicator.
                loadCourses(1, pageSize, true, false)
            }
        })

        adapter?.setOnItemClickListener { adapter, _, i ->
            val record = adapter.getItem(i) as CourseRecord
            openCourse(record)
        }

        adapter?.setOnLoadMoreListener({
            // Uses the page field, not 1: after page 1 loads successfully, page is 2, so the next
            // scroll requests page 2.
            loadCourses(page, pageSize, true, false)
        }, recyclerView)
    }

    private fun initStateLayout() {
        stateLayout?.setOnStateViewCreatedListener(object : OnStateViewCreatedListener {
            override fun onStateViewCreated(holder: View?, viewType: Int) {
                // These viewType numbers are the values passed to setState by showEmpty (1),
                // showLoading (2) and showError (3 or 4). Content (0) needs no setup here.
                when (viewType) {
                    // empty
                    1 -> {
                        val icon = holder!!.findViewById<ImageView>(R.id.mIvEmptyIcon)
                        val content = holder.findViewById<TextView>(R.id.mTvEmptyContent)
                        val button = holder.findViewById<TextView>(R.id.business_button)
                        icon.setImageResource(R.drawable.lib_icon_empty)
                        content.text = activity?.getString(R.string.empty_content)
                        button.text = activity?.getString(R.string.empty_refresh_content)
                        button.visibility = View.VISIBLE
                        button.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                loadFirstPage()
                            }
                        })
                    }
                    // loading
                    2 -> {
                        // The animation starts only if the loading image's background is an
                        // AnimationDrawable; otherwise nothing happens.
                        val drawable: AnimationDrawable? = holder?.findViewById<ImageView>(R.id.mIvLoading)?.background as? AnimationDrawable
                        drawable?.start()
                    }
                    // error
                    3 -> {
                        holder!!.findViewById<TextView>(R.id.mTvClickToRefresh).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                loadFirstPage()
                            }
                        })
                    }
                    // no network
                    4 -> {
                        holder!!.findViewById<TextView>(R.id.mTvClickToRefresh).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                loadFirstPage()
                            }
                        })
                    }
                }
            }
        })
    }

    private fun openCourse(record: CourseRecord) {
        // Navigation runs only in the login-success callback, so the detail screen opens only
        // after the login check passes.
        AppHelper.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, object : AppHelper.LoginSuccessCallback {
            override fun onLoginSuccess() {
                // A contentType of 2 opens the PDF detail screen and any other value opens the
                // regular one; both receive the id as "course_id".
                if (record.contentType == 2) {
                    activity?.apply {
                        startActivity<CoursePDFDetailActivity>("course_id" to record.id)
                    }
                } else {
                    activity?.apply {
                        startActivity<CourseDetailActivity>("course_id" to record.id)
                    }
                }
            }
        })
    }

    /**
     * isRefresh false means a first load, which shows the loading state and the error state on
     * failure. showDialog adds the activity's loading dialog on top.
     */
    private fun loadCourses(page: Int, pageSize: Int, isRefresh: Boolean, showDialog: Boolean) {
        categoryId?.apply {
            CourseApi.fetchSortedCourseList(this, keyword, page, pageSize).doOnSubscribe {
                if (!isRefresh) {
                    showLoading()
                }
                if (showDialog) {
                    activity?.showDefaultLoading()
                }
                // Load-more is turned off while page one refreshes, so a scroll cannot request a
                // later page at the same time. doFinally turns it back on.
                if (isRefresh && page == 1) adapter?.setEnableLoadMore(false)
            }.doFinally {
                if (isRefresh && page == 1) {
                    adapter?.setEnableLoadMore(true)
                    refreshLayout?.refreshComplete()
                }
                if (showDialog) activity?.hideLoading()
            }.subscribe({
                if (ObjectUtils.isNotEmpty(it.data?.records)) {
                    showContent()
                    if (page == 1) {
                        adapter?.setNewData(it.data?.records!!)
                    } else adapter?.addData(it.data?.records!!)
                    // Paging stops once the list holds the total count. For example, with total 25
                    // and pageSize 10, after page 3 the list holds 25 items, 25 >= 25, and
                    // loadMoreEnd is called. A missing total counts as 0, which also ends paging.
                    if ((adapter?.data?.run { size } ?: 0) >= (it.data?.total ?: 0)) adapter?.loadMoreEnd(true) else adapter?.loadMoreComplete()

                    // The page counter moves only after a response with records, so a failed or
                    // empty page is requested again.
                    this@CourseListView.page = page + 1

                } else if (page != 1) {
                    // An empty later page only ends load-more and leaves the current records on
                    // screen.
                    adapter?.loadMoreEnd(true)
                } else {
                    adapter?.replaceData(arrayListOf())
                    showEmpty()
                }
            }, {
                // A failed load-more is marked as failed so the adapter can retry it. A failed
                // page-one refresh keeps the old content and only closes the indicator.
                if (isRefresh && page != 1) adapter?.loadMoreFail()
                if (!isRefresh) showError()
            }, NoOpAction, {
                // The subscription is given to the activity to hold; it is not kept in this class.
                activity?.addDisposable(it)
            })
        }
    }

    /**
     * 显示内容状态
     */
    fun showContent() {
        stateLayout?.setState(0)
    }

    /**
     * 显示空状态
     */
    fun showEmpty() {
        stateLayout?.setState(1)
    }

    /**
     * 显示错误状态
     */
    fun showError() {
        // Either state 3 or state 4 is chosen by NetworkUtils.isConnected(). Both retry through
        // loadFirstPage.
        stateLayout?.setState(if (NetworkUtils.isConnected()) 3 else 4)
    }

    /**
     * 显示加载状态
     */
    fun showLoading() {
        stateLayout?.setState(2)
    }

    /**
     * While data is showing, a reload keeps the list visible behind a dialog. Otherwise it shows
     * the full loading state.
     */
    fun setCategoryId(categoryId: Int) {
        this.categoryId = categoryId
        // ObjectUtils.isNotEmpty on the current adapter data decides between a refresh with a dialog and a first-page
        // load that uses the loading state.
        if (ObjectUtils.isNotEmpty(adapter?.data)) loadCourses(1, pageSize, true, true) else loadFirstPage()
    }

    fun setKeyword(key: String?) {
        this.keyword = key
        // Follows the same reload rule as setCategoryId. A null key is passed to the request
        // unchanged.
        if (ObjectUtils.isNotEmpty(adapter?.data)) loadCourses(1, pageSize, true, true) else loadFirstPage()
    }

    private fun loadFirstPage() {
        // Always loads page one as a non-refresh load, so the loading state is shown and any
        // failure shows the error or no-network state.
        loadCourses(1, pageSize, false, false)
    }
}
