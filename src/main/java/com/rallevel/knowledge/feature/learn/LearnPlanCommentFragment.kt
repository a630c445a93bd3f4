/*
 * Shows a paged list of user comments for the plan whose id comes from the fragment arguments,
 * plus a write-comment button. requestComments loads pages from three triggers: initLazyView loads
 * the first page with the loading view, pull-to-refresh reloads page 1 in load-more mode, and the
 * adapter's load-more requests pageIndex. pageIndex is shared between these triggers and moves to
 * page + 1 after each non-empty page. A message event with code 2214 reloads the list and disables
 * the button. newInstance builds the arguments that initData reads.
 */
package com.rallevel.knowledge.feature.learn

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.learn.UserCommentBean
import com.rallevel.knowledge.data.api.LearnPlanApi
import com.rallevel.knowledge.widget.dialog.CommentDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_learn_plan_comment.*
import java.util.concurrent.TimeUnit

class LearnPlanCommentFragment : WUBaseFragment() {

    private var planId: Long = 0L
    private var commentAdapter: UserCommentAdapter? = null
    private var showMessageButton: Boolean = false

    private var pageIndex = 1
    private var pageSize = 10

    override fun getLayoutId(): Int {
        return R.layout.fragment_learn_plan_comment
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // newInstance stores the id as a boxed Long with putSerializable, so getLong reads it
        // back; a missing argument gives 0.
        planId = arguments?.getLong("learn_plan_id", 0) ?: 0L
        showMessageButton = arguments?.getBoolean("course_show_message_btn") ?: false
        mRcvList.layoutManager = LinearLayoutManager(hostActivity)
        commentAdapter = UserCommentAdapter()
        mRcvList.adapter = commentAdapter

        // Load-more passes loadMore = true, so no full-screen loading view is shown, and a failure
        // on a later page calls loadMoreFail.
        commentAdapter?.setOnLoadMoreListener({
            requestComments(pageIndex, pageSize, true)
        }, mRcvList)

        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(winter: RefreshFrameLayout) {
                // The combination of page 1 and loadMore = true marks a refresh: load-more is
                // turned off while it runs, and doFinally turns it back on and ends the refresh
                // animation.
                requestComments(1, pageSize, true)
            }
        })


        mTvWriteComment.run {
            // The argument controls both the enabled state and the label, so a disabled button
            // also shows the already-commented text.
            isEnabled = showMessageButton
            text = if (showMessageButton) "写评论" else "您已经评论过了"
            setOnClickListener {
                CommentDialog(planId, hostActivity).show()
                // The keyboard opens on the main thread 300 ms after the dialog is shown.
                Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    KeyboardUtils.showSoftInput(hostActivity)
                }
            }
        }
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // An empty list reloads page 1 with the loading view and disables the button here. A
        // non-empty list goes through autoRefresh and onRefresh instead, and the button is not
        // touched.
        if (event?.code == 2214) {
            if (ObjectUtils.isEmpty(commentAdapter?.data)) {
                requestComments(1, pageSize, false)
                mTvWriteComment.run {
                    isEnabled = false
                    text = "您已经评论过了"
                }
            } else {
                mRefreshLayout.autoRefresh()
            }

        }
    }

    override fun initLazyView() {
        requestComments(1, pageSize, false)
    }

    @SuppressLint("CheckResult")
    private fun requestComments(page: Int, size: Int, loadMore: Boolean) {
        LearnPlanApi.queryLearnPlanComments(planId, page, size)
            .doOnSubscribe {
                // loadMore = false is the initial or event-driven load, the only case that shows
                // the loading view.
                if (!loadMore) {
                    showLoading()
                }
                if (loadMore && page == 1) {
                    commentAdapter?.setEnableLoadMore(false)
                }
            }
            .doFinally {
                // doFinally runs after both success and error, so a refresh always re-enables
                // load-more and stops the animation.
                if (loadMore && page == 1) {
                    commentAdapter?.setEnableLoadMore(true)
                    mRefreshLayout.refreshComplete()
                }
            }
            .subscribe(Consumer<BaseResponse<ListResponse<UserCommentBean>>> {
                val list = it.data?.records
                if (ObjectUtils.isNotEmpty(list)) {
                    disposeAll()
                    // Page 1 replaces the data, so a refresh drops every page loaded earlier.
                    if (page == 1) {
                        commentAdapter?.setNewData(list!!);
                    } else {
                        commentAdapter?.addData(list!!)
                    }
                    // With a total of 25 and a page size of 10, page 1 gives 10 < 25, which calls
                    // loadMoreComplete and sets pageIndex to 2. Page 3 brings the size to 25 >=
                    // 25, which ends load-more. A missing total counts as 0, so any page ends it.
                    val size = commentAdapter?.data?.size ?: 0
                    val total = it.data?.total ?: 0;
                    if (size >= total) {
                        commentAdapter?.loadMoreEnd(true)
                    } else {
                        commentAdapter?.loadMoreComplete()
                    }
                    // pageIndex only advances on a non-empty page, so an empty or failed page is
                    // requested again with the same index.
                    pageIndex = page + 1
                } else {
                    // An empty first page calls showEmpty; an empty load-more page ends load-more.
                    if (page == 1) {
                        showEmpty()
                    } else {
                        commentAdapter?.loadMoreEnd(true)
                    }
                }
            }, Consumer {
                // A failed refresh (page 1 with loadMore) shows neither an error nor loadMoreFail;
                // only doFinally ends it.
                if (loadMore && page != 1) {
                    commentAdapter?.loadMoreFail()
                }
                if (!loadMore) {
                    showError()
                }
            }, Action {}, Consumer { addDisposable(it) })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object Factory {

        /**
         * Use this factory so initData finds the plan id and button flag in the arguments.
         */
        fun newInstance(planId: Long, showMessage: Boolean): LearnPlanCommentFragment {
            val fragment = LearnPlanCommentFragment()
            val args = Bundle()
            args.putSerializable("learn_plan_id", planId)
            args.putBoolean("course_show_message_btn", showMessage)
            fragment.arguments = args
            return fragment
        }

    }

}
