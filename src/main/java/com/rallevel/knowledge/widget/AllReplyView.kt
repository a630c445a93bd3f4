/*
 * Slide-in panel that lists the replies under one case comment, fetched page by page from
 * TopicApi.getCommentChildren into a CaseCommentAdapter inside a pull-to-refresh layout.
 * bindActivity must be called first: it inflates the layout, loads the animations and attaches the
 * StatusViewHelper, and every later call reaches these through nullable fields. loadCase then
 * stores the id, animates the panel in and requests page 1. Pull-to-refresh, load-more and the
 * status view's reload all go back through loadComments with different page and flag values. The
 * idle flag, shared with the inner animation listener, keeps a show or hide from starting while
 * another animation is still running.
 */
package com.rallevel.knowledge.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.TopicApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.wuproposal.AllReplyResponse
import com.rallevel.knowledge.feature.wuproposal.CaseCommentAdapter
import com.rallevel.knowledge.util.StatusViewHelper
import com.rallevel.library.base.activity.BaseActivity
import com.rallevel.library.widget.loadmanager.callback.Callback
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import com.rallevel.library.widget.refresh.YunRefreshLayout

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * 全部回复
 */
class AllReplyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var activity: BaseActivity? = null
    private var closeButton: ImageView? = null
    private var refreshLayout: YunRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Id sent with every reply request; set by loadCase, so refresh and load-more reuse the last
     * case opened.
     */
    private var caseId: Long = 0
    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    private var animationListener: VisibilityAnimationListener? = null
    private var commentAdapter: CaseCommentAdapter? = null
    private var emptyView: StatusViewHelper? = null
    /**
     * False from the start of a show or hide animation until its onAnimationEnd; while false, show
     * and hide do nothing.
     */
    private var idle = true
    /**
     * Next page for load-more; advanced only after a page with items arrives, so a failed
     * load-more asks for the same page again.
     */
    private var currentPage = 1
    /**
     * Also the last-page test: a page returning fewer items than this ends load-more.
     */
    private var pageSize = 10


    fun bindActivity(baseActivity: BaseActivity?) {
        this.activity = baseActivity
        initViews()
        initAnimations()
        emptyView = EmptyReplyConfig()
        // The status view's reload restarts from page 1 as a first load, so it shows the loading
        // screen rather than the refresh header.
        emptyView?.bindTargetView(refreshLayout, Callback.OnReloadListener {
            loadComments(1, pageSize, false)
        })
    }

    fun loadCase(id: Long) {
        caseId = id
        show()
        loadComments(1, pageSize, false)
    }

    /**
     * isRefresh is true for pull-to-refresh and load-more and false for the first load and reload;
     * only the false case drives the loading and error screens of the status view.
     */
    @SuppressLint("CheckResult")
    private fun loadComments(page: Int, size: Int, isRefresh: Boolean) {
        TopicApi.getCommentChildren(caseId, page, size)
                .doOnSubscribe {
                    if (!isRefresh) {
                        emptyView?.showLoading()
                    }
                    // While page 1 is refreshed, load-more is switched off so the two cannot write
                    // to the adapter at once; doFinally switches it back and stops the header
                    // whether the request succeeds or fails.
                    if (isRefresh && page == 1) {
                        commentAdapter?.setEnableLoadMore(false)
                    }
                }
                .doFinally(Action {
                    if (isRefresh && page == 1) {
                        commentAdapter?.setEnableLoadMore(true)
                        refreshLayout?.finishRefresh()
                    }
                })
                .subscribe(Consumer<BaseResponse<AllReplyResponse>> { response ->
                    response.data.apply {
                        if (ObjectUtils.isNotEmpty(this?.childList)) {
                            emptyView?.showSuccess()
                            if (page == 1) {
                                commentAdapter?.setNewData(this?.childList!!)
                            } else {
                                commentAdapter?.addData(this?.childList!!)
                            }
                            // With pageSize 10, a page of 7 items ends load-more, while a full
                            // page of 10 completes it; after page 2, currentPage becomes 3.
                            if ((this?.childList?.size ?: 0) < size) {
                                commentAdapter?.loadMoreEnd(true)
                            } else {
                                commentAdapter?.loadMoreComplete()
                            }
                            currentPage = page + 1
                        } else if (page == 1) {
                            emptyView?.showEmpty()
                        } else {
                            commentAdapter?.loadMoreEnd(true)
                        }
                    }
                }, Consumer<Throwable> {
                    // A failed load-more (page above 1) lets the adapter show its fail footer. A
                    // failed pull-to-refresh only ends the header in doFinally. A failed first
                    // load shows the error screen.
                    if (isRefresh && page != 1) {
                        commentAdapter?.loadMoreFail()
                    }
                    if (!isRefresh) emptyView?.showErrorState()
                }, NoOpAction, Consumer<Disposable> { disposable ->
                    (activity as WUBaseActivity).addDisposable(disposable)
                })
    }

    /**
     * Completion callback for subscribe; the next argument hands the Disposable to the bound
     * activity cast to WUBaseActivity, so that activity must be of that type.
     */
    private object NoOpAction : Action {
        override fun run() {}
    }

    private fun initAnimations() {
        animationListener = VisibilityAnimationListener()
        // The null checks load each animation resource only once per view.
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_list_show)
            showAnimation?.setAnimationListener(animationListener)
        }
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_list_hide)
            hideAnimation?.setAnimationListener(animationListener)
        }
    }

    private fun show() {
        // Starts only from hidden and idle; visibility is set before the animation so it is drawn,
        // and idle stays false until onAnimationEnd.
        if (this.visibility == View.GONE && idle) {
            this.visibility = View.VISIBLE
            idle = false
            animationListener?.setShowing(true)
            this.startAnimation(showAnimation)
        }
    }

    private fun hide() {
        // The panel is still visible here; the listener's onAnimationStart applies GONE because
        // showing was set to false.
        if (this.visibility == View.VISIBLE && idle) {
            idle = false
            animationListener?.setShowing(false)
            this.startAnimation(hideAnimation)
        }
    }

    private fun initViews() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent and then added, so the root's layout attributes are not
        // resolved against this FrameLayout.
        val rootView = inflater.inflate(R.layout.view_reply_list, null, false)
        this.addView(rootView)
        closeButton = rootView?.findViewById(R.id.mIvClose)
        refreshLayout = rootView?.findViewById(R.id.mRefreshLayout)
        refreshLayout?.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(refreshFrameLayout: RefreshFrameLayout?) {
                loadComments(1, pageSize, true)
            }
        })
        recyclerView = rootView?.findViewById(R.id.mRcvComment)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        commentAdapter = CaseCommentAdapter()
        recyclerView?.adapter = commentAdapter
        // Load-more requests currentPage with isRefresh true, so its failures show in the adapter
        // footer instead of the status view.
        commentAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            loadComments(currentPage, pageSize, true)
        }, recyclerView)
        closeButton?.setOnClickListener {
            hide()
        }
    }

    /**
     * One listener serves both animations. setShowing must be called before each start because
     * onAnimationStart reads it to pick the visibility, and onAnimationEnd reopens the outer idle
     * gate.
     */
    inner class VisibilityAnimationListener : Animation.AnimationListener {

        private var showing: Boolean = false

        fun setShowing(showing: Boolean) {
            this.showing = showing
        }

        override fun onAnimationEnd(animation: Animation?) {
            idle = true
        }

        override fun onAnimationStart(animation: Animation?) {
            this@AllReplyView.visibility = if (showing) View.VISIBLE else View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }
    }

    /**
     * Changes only the empty-state icon and text; the loading and error states come from
     * StatusViewHelper.
     */
    private class EmptyReplyConfig : StatusViewHelper() {
        override fun getEmptyIcon(): Int {
            return R.drawable.anli_pinglun_kong
        }

        override fun getEmptyContent(): String {
            return "暂无回复"
        }
    }

}
