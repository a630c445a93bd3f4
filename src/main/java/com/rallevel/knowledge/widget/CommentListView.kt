/*
 * A slide-in comment panel for one course: it inflates a list layout, fetches comment pages
 * through TopicApi and lets the user refresh, load more, tap comments or close it. bind must be
 * called first, because it sets the activity and course id, builds the views and animations,
 * attaches the empty/loading/error helper and requests page 1. Pull-to-refresh, adapter load-more
 * and reload all go through loadComments, whose isRefresh flag picks between full-page status
 * views and inline refresh or load-more feedback. show, hide and the animation listener share
 * canAnimate, so a new animation cannot start while one is running.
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
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.TopicApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.feature.wuproposal.CaseCommentAdapter
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.StatusViewHelper
import com.rallevel.library.base.activity.BaseActivity
import com.rallevel.library.widget.loadmanager.callback.Callback
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.RefreshListenerAdapter
import com.rallevel.library.widget.refresh.YunRefreshLayout

import io.reactivex.disposables.Disposable

/**
 * 评论列表的容器View
 */
class CommentListView : FrameLayout {

    private var activity: BaseActivity? = null
    private var closeButton: ImageView? = null
    private var messageView: TextView? = null
    private var avatarView: ImageView? = null
    private var refreshLayout: YunRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Sent with every request; it stays 0 until bind sets it.
     */
    private var courseId: Long = 0

    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    private var visibilityListener: VisibilityAnimationListener? = null

    private var adapter: CaseCommentAdapter? = null
    private var emptyState: StatusViewHelper? = null
    private var contentClickListener: CommentActionListener? = null

    /**
     * Set to false when show or hide starts an animation and back to true in onAnimationEnd; show
     * and hide calls in between are ignored.
     */
    private var canAnimate = true
    /**
     * Next page to request on load-more; it becomes pageNo + 1 only after a page that returned
     * records.
     */
    private var page = 1
    private var pageSize = 10

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * Each call runs initViews, which adds another inflated content view, so this is meant to run
     * once per view.
     */
    fun bind(activity: BaseActivity?, courseId: Long) {
        this.activity = activity
        this.courseId = courseId

        initViews()
        initAnimations()

        // Created after initViews because bindTargetView needs the refreshLayout found there.
        emptyState = EmptyPageState()
                .apply {
                    // Retrying from the empty or error page uses isRefresh false, so the full-page
                    // loading state shows again.
                    bindTargetView(refreshLayout, Callback.OnReloadListener {
                        loadComments(1, pageSize, false)
                    })
                }

        loadComments(1, pageSize, false)
    }

    @SuppressLint("CheckResult")
    private fun loadComments(pageNo: Int, size: Int, isRefresh: Boolean) {
        // isRefresh false means a first load or retry, with full-page loading and error states;
        // true with page 1 is a pull-to-refresh; true with a later page is a load-more. The
        // activity from bind must be a WUBaseActivity, since the subscription is cast to it and
        // its disposable is added there.
        TopicApi.getTopicComments(courseId, pageNo, size)
                .doOnSubscribe { disposable: Disposable ->
                    if (!isRefresh) {
                        emptyState?.showLoading()
                    }

                    // While page 1 is being refetched, load-more is turned off so no page-2
                    // request is triggered against the list being replaced.
                    if (isRefresh && pageNo == 1) {
                        adapter?.setEnableLoadMore(false)
                    }
                }
                .doFinally {
                    // doFinally runs after both success and error, so the refresh indicator always
                    // stops.
                    if (isRefresh && pageNo == 1) {
                        adapter?.setEnableLoadMore(true)
                        refreshLayout?.finishRefreshing()
                    }
                }
                .subscribe({ response: BaseResponse<ListResponse<CommentBean>> ->
                    val data = response.data
                    if (ObjectUtils.isNotEmpty(data?.records)) {
                        emptyState?.showSuccess()
                        if (pageNo == 1) {
                            adapter?.setNewData(response.data?.records!!)
                        } else {
                            adapter?.addData(response.data?.records!!)
                        }
                        // With total 25 and pageSize 10, page 1 leaves count 10 < 25, so loading
                        // more stays on and page becomes 2. After page 3, count 25 >= 25 ends it.
                        // A missing total counts as 0, so any non-empty page ends load-more.
                        val count = adapter?.data?.size ?: 0
                        val total = response.data?.total ?: 0
                        if (count >= total) {
                            adapter?.loadMoreEnd(true)
                        } else {
                            adapter?.loadMoreComplete()
                        }

                        page = pageNo + 1
                    } else if (pageNo != 1) {
                        // An empty later page means nothing is left to load.
                        adapter?.loadMoreEnd(true)
                    } else {
                        // 没有数据
                        emptyState?.showEmpty()
                    }
                }, { throwable: Throwable? ->
                    if (isRefresh && pageNo != 1) {
                        adapter?.loadMoreFail()
                    }

                    // A failed pull-to-refresh matches neither branch here and keeps the current
                    // list.
                    if (!isRefresh) {
                        emptyState?.showErrorState()
                    }
                }, {
                }, { disposable: Disposable ->
                    (activity as WUBaseActivity).addDisposable(disposable)
                })
    }

    private fun initAnimations() {
        visibilityListener = VisibilityAnimationListener()

        // The null checks mean each animation resource loads only once per view.
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_list_show)
            showAnimation?.setAnimationListener(visibilityListener)
        }

        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_list_hide)
            hideAnimation?.setAnimationListener(visibilityListener)
        }
    }

    /**
     * 重新加载数据
     */
    fun reload() {
        // With no items it does a full-page load. Otherwise autoRefresh fires the refresh
        // listener, which reloads page 1 while the list stays on screen.
        if (ObjectUtils.isEmpty(adapter?.data)) {
            loadComments(1, pageSize, false)
        } else {
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * 显示评论列表
     */
    fun show() {
        // Only a GONE panel can be shown. It is made VISIBLE before the animation starts so the
        // animation plays on a visible view.
        if (visibility == View.GONE && canAnimate) {
            visibility = View.VISIBLE
            canAnimate = false
            visibilityListener?.setTargetVisible(true)
            startAnimation(showAnimation)
        }
    }

    /**
     * 隐藏评论列表
     */
    private fun hide() {
        if (visibility == View.VISIBLE && canAnimate) {
            canAnimate = false
            // Visibility is changed by the listener in onAnimationStart, not here.
            visibilityListener?.setTargetVisible(false)
            startAnimation(hideAnimation)
        }
    }

    private fun initViews() {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.view_comment_list, null, false)
        addView(contentView)

        closeButton = contentView?.findViewById(R.id.mIvClose)
        messageView = contentView?.findViewById(R.id.mTvMessage)
        avatarView = contentView?.findViewById(R.id.mIvAvatar)
        refreshLayout = contentView?.findViewById(R.id.mRefreshLayout)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: RefreshFrameLayout) {
                loadComments(1, pageSize, true)
            }
        })
        recyclerView = contentView?.findViewById(R.id.mRecyclerView)

        // The header avatar is taken from the current user's info.
        avatarView?.let { AppHelper.loadAvatar(it, AppHelper.getUserInfo()?.avatar) }

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        adapter = CaseCommentAdapter()
        recyclerView?.adapter = adapter
        // Taps on a comment's text or reply count pass the tapped CommentBean to the listener, and
        // nothing happens if no listener is set.
        adapter?.setOnItemChildClickListener { quickAdapter, view, position ->
            when (view.id) {
                R.id.mTvCommentContent -> {
                    contentClickListener?.onContentClick(quickAdapter.getItem(position) as CommentBean)
                }

                R.id.mTvReplyNum -> {
                    contentClickListener?.onReplyClick(quickAdapter.getItem(position) as CommentBean)
                }
            }
        }
        // Requests the page counter, which is only advanced by successful non-empty responses.
        adapter?.setOnLoadMoreListener({
            loadComments(page, pageSize, true)
        }, recyclerView)

        // Tapping the message view asks for the soft keyboard on that view.
        messageView?.setOnClickListener(ViewClickHandler.instance)
        closeButton?.setOnClickListener {
            hide()
        }
    }

    fun setOnContentClickListener(onContentClickListener: CommentActionListener) {
        this.contentClickListener = onContentClickListener
    }

    /**
     * 空页面布局
     */
    private class EmptyPageState : StatusViewHelper() {

        /**
         * Shown when page 1 returns no records.
         */
        override fun getEmptyIcon(): Int {
            return R.drawable.anli_pinglun_kong
        }

        override fun getEmptyContent(): String {
            return "暂无评论，快去抢沙发"
        }
    }

    private class ViewClickHandler : View.OnClickListener {
        override fun onClick(view: View) {
            KeyboardUtils.showSoftInput(view)
        }

        companion object {
            /**
             * One handler shared by every panel, since it holds no state.
             */
            val instance: ViewClickHandler = ViewClickHandler()
                get() = field
        }

    }

    /**
     * Applies the wanted visibility when an animation starts and frees canAnimate when it ends.
     */
    inner class VisibilityAnimationListener : Animation.AnimationListener {
        private var targetVisible = false
        fun setTargetVisible(targetVisible: Boolean) {
            this.targetVisible = targetVisible
        }

        override fun onAnimationStart(animation: Animation?) {
            this@CommentListView.visibility = if (targetVisible) View.VISIBLE else View.GONE
        }

        override fun onAnimationEnd(animation: Animation?) {
            canAnimate = true
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }
    }

    /**
     * Set through setOnContentClickListener. Each method receives the tapped comment:
     * onContentClick for its text and onReplyClick for its reply count.
     */
    interface CommentActionListener {
        fun onContentClick(comment: CommentBean)
        fun onReplyClick(parent: CommentBean)
    }

}
