/*
 * Shows a paged list of comments for one course, fetched through CourseApi.fetchCourseComments.
 * initData reads the arguments that newInstance writes and wires up the list, pull-to-refresh and
 * the write-message button. initLazyView loads the first page. Later pages come from the adapter's
 * load-more callback, which uses pageNum, and pageNum advances only after a non-empty response. A
 * message event with code 615 reloads the list.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import com.rallevel.library.widget.refresh.YunRefreshLayout
import com.rallevel.library.widget.roundview.RoundTextView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Description: 课程详情页用户留言Fragment
 */
class UserMessageFragment : WUBaseFragment() {

    private var adapter: UserMessageAdapter? = null

    private var courseId: Long = 0

    private var showMessageBtn = false

    private var pdfType = false//是否是PDF类型课程


    /**
     * Next page for load-more to request, set to page + 1 after each non-empty response, so a
     * page-1 refresh sets it back to 2.
     */
    private var pageNum = 1
    private var pageSize = 10


    override fun getLayoutId(): Int {
        return R.layout.fragment_user_message
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Keys must match those written by newInstance, and a missing argument falls back to 0 or
        // false.
        courseId = arguments?.getLong("course_id") ?: 0
        showMessageBtn = arguments?.getBoolean("course_show_message_btn") ?: false
        pdfType = arguments?.getBoolean("course_pdf_type") ?: false

        val messageList = view!!.findViewById<RecyclerView>(R.id.mRcvList)
        messageList.layoutManager = LinearLayoutManager(activity)
        adapter = UserMessageAdapter()
        messageList.adapter = adapter
        // Load-more passes reload = true, so it shows no loading overlay and a failure goes to
        // loadMoreFail.
        adapter?.setOnLoadMoreListener({ requestComments(pageNum, pageSize, true) }, messageList)

        val refreshLayout = view!!.findViewById<YunRefreshLayout>(R.id.mRefreshLayout)
        refreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(frame: RefreshFrameLayout?) {
                // Pull-to-refresh always restarts at page 1, and doFinally in requestComments
                // later calls refreshComplete.
                requestComments(1, pageSize, true)
            }
        })

        val writeComment = view!!.findViewById<RoundTextView>(R.id.mTvWriteMessage)
        writeComment.visibility = if (showMessageBtn) View.VISIBLE else View.GONE
        // The host must be a CoursePDFDetailActivity when pdfType is true and a
        // CourseDetailActivity otherwise, or the cast throws ClassCastException.
        writeComment.setOnClickListener {
            if(pdfType){
                (activity as CoursePDFDetailActivity).hideLeaveMessage()
            }else{
                (activity as CourseDetailActivity).hideLeaveMessageInput()
            }
        }
    }

    override fun initView() {

    }

    /**
     * reload = false is the initial load, which shows the loading, empty and error states. reload
     * = true with page 1 is a refresh that disables load-more while running. reload = true with a
     * later page is load-more.
     */
    @SuppressLint("CheckResult")
    private fun requestComments(page: Int, size: Int, reload: Boolean) {
        CourseApi.fetchCourseComments(courseId, page, size)
            .doOnSubscribe(Consumer<Disposable> {
                if (!reload) {
                    showLoading()
                }
                if (reload && page == 1) {
                    adapter?.setEnableLoadMore(false)
                }
            })
            .doFinally(Action {
                if (reload && page == 1) {
                    adapter?.setEnableLoadMore(true)
                    val refreshLayout = view!!.findViewById<YunRefreshLayout>(R.id.mRefreshLayout)
                    refreshLayout.refreshComplete()
                }
            })
            .subscribe(Consumer<BaseResponse<ListResponse<CommentBean>>> { response ->
                val data = response.data
                // A non-empty page replaces the list when it is page 1 and is appended otherwise.
                if (ObjectUtils.isNotEmpty(data?.records)) {
                    disposeAll()
                    if (page == 1) {
                        adapter?.setNewData(data?.records!!)
                    } else {
                        adapter?.addData(data?.records!!)
                    }
                    // With total 25 and pageSize 10, pages 1 and 2 leave 20 items and call
                    // loadMoreComplete, and page 3 reaches 25 and ends load-more. A missing total
                    // counts as 0, so any data ends it.
                    if ((adapter?.data?.size ?: 0) >= (data?.total ?: 0)) {
                        adapter?.loadMoreEnd(true)
                    } else {
                        adapter?.loadMoreComplete()
                    }
                    pageNum = page + 1
                } else if (page != 1) {
                    adapter?.loadMoreEnd(true)
                } else {
                    showEmpty()
                }
            }, Consumer<Throwable> { throwable ->
                if (reload && page != 1) {
                    adapter?.loadMoreFail()
                }
                if (!reload) {
                    showError()
                }
            }, Action {}, Consumer<Disposable> { disposable -> addDisposable(disposable) })

    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // With no comments yet, code 615 runs a full load with the loading state. Otherwise it
        // triggers autoRefresh, which reaches onRefresh.
        if (event?.code == 615) {
            if(ObjectUtils.isEmpty(adapter?.data)){
                requestComments(1, pageSize, false)
            }else{
                val refreshLayout = view!!.findViewById<YunRefreshLayout>(R.id.mRefreshLayout)
                refreshLayout.autoRefresh()
            }
        }
    }

    override fun initLazyView() {
        requestComments(1, pageSize, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * pdfType defaults to false and decides which host activity the write button casts to.
         */
        fun newInstance(courseId: Long, showMessageBtn: Boolean, pdfType:Boolean = false): UserMessageFragment {
            val topicListFragment = UserMessageFragment()
            val args = Bundle()
            args.putLong("course_id", courseId)
            args.putBoolean("course_pdf_type",pdfType)
            args.putBoolean("course_show_message_btn", showMessageBtn)
            topicListFragment.arguments = args
            return topicListFragment
        }
    }
}
