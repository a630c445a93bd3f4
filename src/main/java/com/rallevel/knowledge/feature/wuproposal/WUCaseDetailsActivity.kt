/*
 * Shows a single case. initData reads the case id and a reply flag from the intent and wires the
 * recommendation list and the comment widgets, then initViews loads the details. A non-empty
 * detail response fills the header, counters and click handlers and starts paging recommendations
 * from page 1. Cases that are paid and not yet bought show a buy panel instead of the player;
 * other cases fetch a play credential, which PlayAuthConsumer passes to mVideoPlayer. caseDetails
 * holds the loaded case that the collect toggle flips, and the disposable of every request goes to
 * addDisposable.
 */
package com.rallevel.knowledge.feature.wuproposal

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout

import cn.sharesdk.framework.Platform

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.api.TopicApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.data.entity.wuproposal.CaseDetailsResponse
import com.rallevel.knowledge.data.entity.wuproposal.RecommendBean
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.knowledge.widget.CommentListView
import com.rallevel.knowledge.widget.dialog.ShareDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.mobsdk.MobShare
import com.rallevel.player.widget.AudioPlayer

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_wu_case_details.*
import org.jetbrains.anko.startActivity

class WUCaseDetailsActivity : WUBaseActivity() {

    /**
     * Read from the "case_id" extra and used by the detail, recommendation, comment, share-count
     * and collect requests.
     */
    private var caseId: Long = 0
    /**
     * Set only after a non-empty detail response. toggleCollect reads and flips its isCollection,
     * and that call is reachable only after this is set.
     */
    private var caseDetails: CaseDetailsResponse? = null
    private var recommendAdapter: CaseRecommendAdapter? = null
    private var interactReplyFlag = false //是否需要展开消息列表
    /**
     * The next recommendation page to ask for. It advances only after a page that returns records,
     * so after a failed load-more the next attempt asks for the same page.
     */
    private var page: Int = 1
    /**
     * The number of records per recommendation page, used both for page 1 and for load-more
     * requests.
     */
    private var pageSize: Int = 10

    override fun getLayoutId(): Int = R.layout.activity_wu_case_details

    override fun initData(bundle: Bundle?) {
        // Both extras are read with !!, so starting this screen without an extras bundle throws. A
        // missing "interactReplyFlage" reads as false.
        caseId = intent.extras!!.getLong("case_id")
        interactReplyFlag = intent.extras!!.getBoolean("interactReplyFlage")

        mRcvRelatedRecommend.layoutManager = LinearLayoutManager(this)
        recommendAdapter = CaseRecommendAdapter()
        mRcvRelatedRecommend.adapter = recommendAdapter

        // The callback reads page when it fires, so each load-more asks for the page after the
        // last one that returned records.
        recommendAdapter?.setOnLoadMoreListener(
                { requestRecommendPage(page, pageSize) }, mRcvRelatedRecommend)
        // Opening a recommended case starts a new instance of this screen with only case_id, so
        // its reply flag is false. The current screen finishes instead of staying underneath.
        recommendAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val recommendBean = adapter.getItem(position) as RecommendBean
                startActivity<WUCaseDetailsActivity>("case_id" to recommendBean.id)
                finish()
            }
        }

        initCommentViews()
    }

    private fun initCommentViews() {
        mCommentView.show(this, caseId, 1)

        mViewCommentList.bind(this, caseId)

        mViewReplyList.bindActivity(this)

        // A tap on a comment starts a reply to it, unless the comment's userId equals the current
        // user id from AppHelper, in which case a toast refuses.
        mViewCommentList.setOnContentClickListener(object : CommentListView.CommentActionListener {
            override fun onContentClick(commentBean: CommentBean) {
                val userId = commentBean.userId
                val login = userId == AppHelper.getUserId()
                if (login) {
                    ToastUtils.showShort("不能回复自己哦")
                } else {
                    mCommentView.setReplyData(commentBean)
                }
            }

            override fun onReplyClick(commentBean: CommentBean) {
                mViewReplyList.loadCase(commentBean.id)
            }
        })

        KeyboardUtils.registerSoftInputChangedListener(this, object : KeyboardUtils.OnSoftInputChangedListener {
            // i is the soft keyboard height. Any non-zero value means the keyboard is open and
            // moves focus into the comment input.
            override fun onSoftInputChanged(i: Int) {
                if (i != 0) {
                    mCommentView.focusInput()
                }
                // The input and the bottom info bar swap: an open keyboard shows only the input,
                // and a closed one shows only the bar. The input's height is then set to screen
                // height minus keyboard minus player, e.g. 1920 - 700 - 600 = 620. This cast
                // requires the input's parent to be a LinearLayout.
                mCommentView.visibility = if (i == 0) View.GONE else View.VISIBLE
                mFlBottomInfo.visibility = if (i == 0) View.VISIBLE else View.GONE

                (mCommentView.layoutParams as LinearLayout.LayoutParams).height = ScreenUtils.getScreenHeight() - i - mVideoPlayer.height
            }
        })
    }

    override fun initViews() {
        // Only the details are requested here. Recommendations are requested by requestDetails
        // after the details arrive.
        requestDetails(caseId)
    }

    @SuppressLint("CheckResult")
    private fun requestRecommendPage(pageNum: Int, size : Int) {
        // Page 1 replaces the adapter's list and later pages are appended. The request has no
        // loading view of its own.
        TopicApi.getCaseRecommendations(caseId, pageNum, size)
                .subscribe(Consumer<BaseResponse<ListResponse<RecommendBean>>> { response ->
                    val recommendList = response.data
                    if (ObjectUtils.isNotEmpty(recommendList?.records)) {

                        if (pageNum == 1) {
                            recommendAdapter?.replaceData(recommendList?.records!!)
                        } else {
                            recommendAdapter?.addData(recommendList?.records!!)
                        }
                        // Loading ends once the adapter holds at least total items. Example with
                        // total 23 and size 10: pages 1 and 2 give 20, which allows more; page 3
                        // brings 23, which ends it.
                        val loaded = recommendAdapter?.data?.size ?: 0
                        if (loaded >= (recommendList?.total ?: 0)) {
                            recommendAdapter?.loadMoreEnd(true)
                        } else {
                            recommendAdapter?.loadMoreComplete()
                        }

                        // page is derived from the page just loaded, not incremented, so a fresh
                        // page 1 resets it to 2.
                        page = pageNum + 1
                    } else {
                        // An empty or missing page also ends loading; for page 1 this leaves
                        // whatever list was already shown.
                        recommendAdapter?.loadMoreEnd(true)
                    }
                }, Consumer<Throwable> { throwable ->
                    if (pageNum != 1) {
                        // Only load-more errors mark the adapter as failed. A page 1 error leaves
                        // the list and its load-more state as they were.
                        recommendAdapter?.loadMoreFail()
                    }
                }, LoadRecommendCompleteAction, Consumer { addDisposable(it) })
    }

    @SuppressLint("CheckResult")
    private fun requestDetails(id: Long) {
        // The loading view shows on subscribe. Empty data shows the empty state and loads no
        // recommendations, and any error shows the error state.
        TopicApi.getCaseDetail(id)
                .doOnSubscribe { showLoading() }
                .subscribe(Consumer<BaseResponse<CaseDetailsResponse>> { response ->
                    if (ObjectUtils.isNotEmpty(response.data)) {
                        // Stored before bindCaseDetails wires the like button, because
                        // toggleCollect reads this value.
                        caseDetails = response.data
                        showContent()
                        bindCaseDetails(response.data)
                        // Requested after binding, so a non-empty page 1 replaces any
                        // recommendList that came with the details.
                        requestRecommendPage(1, pageSize)
                    } else {
                        showEmpty()
                    }
                }, Consumer<Throwable> { throwable ->
                    showError()
                }, LoadDetailsCompleteAction, Consumer { addDisposable(it) })
    }

    /**
     * Fills the header and counters from the details, wires the like, comment and share buttons,
     * and chooses between the buy panel and the player. A null argument does nothing.
     */
    private fun bindCaseDetails(details: CaseDetailsResponse?) {
        details?.let {
            mTvCaseName.text = it.name
            mTvCaseDesc.text = it.summary
            mTvComment.text = it.commentCount.toString()
            mTvLike.text = it.collectionsCount.toString()
            mTvShare.text = it.shareCount.toString()

            // An isCollection of 1 shows the liked icon; any other value shows the unliked one.
            mTvLike.setCompoundDrawablesWithIntrinsicBounds(
                    if (it.isCollection == 1) R.drawable.icon_anli_like else R.drawable.icon_anli_dislike,
                    0, 0, 0
            )

            if (ObjectUtils.isNotEmpty(it.recommendList)) {
                // Shown right away, and replaced when recommendation page 1 arrives with records.
                recommendAdapter?.replaceData(it.recommendList)
            }

            // toggleCollect runs only through AppHelper's login-success callback, tagged with the
            // CASE_COLLECT code.
            mTvLike.setOnClickListener {
                AppHelper.requireLogin(LogicCodeBlock.LogicState.CASE_COLLECT.value, object : AppHelper.LoginSuccessCallback {
                    override fun onLoginSuccess() {
                        toggleCollect()
                    }
                })
            }
            mTvComment.setOnClickListener {
                mViewCommentList.show()
            }

            // Both targets share the case name, summary, launcher icon and h5Url. This activity is
            // passed as the last argument, and its onComplete override below counts the share.
            mTvShare.setOnClickListener { _ ->
                ShareDialog(this@WUCaseDetailsActivity, object : ShareDialog.ShareListener {
                    override fun onWeChatFriendsClick() {
                        MobShare.shareToWechat(this@WUCaseDetailsActivity,
                                it.name, it.summary, null, ImageUtils.getBitmap(R.mipmap.ic_launcher), it.h5Url, this@WUCaseDetailsActivity)
                    }

                    override fun onFriendsCircleClick() {
                        MobShare.shareToWechatMoments(this@WUCaseDetailsActivity,
                                it.name, it.summary, null, ImageUtils.getBitmap(R.mipmap.ic_launcher), it.h5Url, this@WUCaseDetailsActivity)
                    }
                }).show()
            }

            // Either payType 0 or isPay 1 shows the player; any other combination shows the cover
            // and price.
            if (it.payType != 0 && it.isPay != 1) { //收费
                mVideoPlayer.visibility = View.GONE
                mFlBuyInfo.visibility = View.VISIBLE

                AppHelper.loadImageWithLogo2(mIvCover, it.coverUrl)
                // Amounts are divided by 100 for display, e.g. a purchaseAmount of 1990.0 becomes
                // 19.9. A purchaseAmount of exactly 0.0 shows ¥0, and a null one falls back to
                // amount.
                if (it.purchaseAmount != null && it.purchaseAmount != 0.0) {
                    mTvBuyAmount.text = "¥${AppHelper.trimTrailingZeros(
                            (it.purchaseAmount?.div(100)).toString())}付费观看"
                } else {
                    mTvBuyAmount.text = if (it.purchaseAmount == 0.0) "¥0付费观看" else
                        "¥${AppHelper.trimTrailingZeros((it.amount?.div(100)).toString())}付费观看"
                }
            } else {
                mVideoPlayer.visibility = View.VISIBLE
                mFlBuyInfo.visibility = View.GONE

                // The shared AudioPlayer instance is paused before the video credential is
                // requested.
                AudioPlayer.instance.pause()

                loadTopicStatus(it)
            }

            if (interactReplyFlag) { //消息互动跳过来的，显示消息列表
                mViewCommentList.show()
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun loadTopicStatus(response: CaseDetailsResponse) {
        // The credential is requested for the details' own id with type "TOPIC". doFinally hides
        // the loading view on success, error or disposal. PlayAuthConsumer then reaches this
        // screen as the top activity.
        CourseApi.fetchPlayAuth(response.id, "TOPIC")
                .doOnSubscribe { showDefaultLoading() }
                .doFinally {
                    hideLoading()
                }
                .subscribe(PlayAuthConsumer, PlayAuthErrorConsumer, PlayAuthCompleteAction, Consumer { addDisposable(it) })
    }

    @SuppressLint("CheckResult")
    override fun onComplete(platform: Platform?, action: Int, map: HashMap<String, Any>?) {
        // The base class handles the share result first. The share counter on the server is then
        // bumped.
        super.onComplete(platform, action, map)

        TopicApi.countCaseShare(caseId)
                .subscribe(Consumer<BaseResponse<Any>> {
                    // On success, the shown count is incremented in place rather than reloaded,
                    // e.g. "12" becomes "13". The text must parse as a Long.
                    mTvShare.text = (mTvShare.text.toString().toLong() + 1).toString()
                }, ShareCountErrorConsumer, ShareCompleteAction, Consumer { addDisposable(it) })
    }

    override fun disposeAll() = false

    override fun isFullScreen() = false

    override fun useEventBus() = true

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the player before the base class destroys the screen.
        mVideoPlayer.release()
        super.onDestroy()
    }

    //收藏或取消收藏
    @SuppressLint("CheckResult")
    private fun toggleCollect() {
        // Sends the opposite of the current state: an isCollection of 0 sends 1, and any other
        // value sends 0.
        ApiService.updateCollection(caseId, "TOPIC_CONTENT",
                if (caseDetails?.isCollection == 0) 1 else 0)
                .doOnSubscribe { showDefaultLoading() }
                .doFinally {
                    hideLoading()
                }
                .subscribe(Consumer<BaseResponse<Boolean>> {
                    // Only on success does the local state flip, with the same rule as the
                    // request, and the icon follow it. The response body is not read, and on error
                    // nothing changes.
                    if (caseDetails?.isCollection == 0) {
                        caseDetails?.isCollection = 1
                        ToastUtils.showShort("收藏成功")
                    } else {
                        caseDetails?.isCollection = 0
                        ToastUtils.showShort("取消收藏")
                    }
                    mTvLike.setCompoundDrawablesWithIntrinsicBounds(
                            if (caseDetails?.isCollection == 1) R.drawable.icon_anli_like else R.drawable.icon_anli_dislike,
                            0, 0, 0
                    )

                    // The like count moves by one in the new state's direction and never goes
                    // below zero, e.g. uncollecting at "0" stays "0".
                    mTvLike.text = if (caseDetails?.isCollection == 1) (mTvLike.text.toString().toLong() + 1).toString()
                    else if (mTvLike.text.toString().toLong() - 1 < 0) "0" else
                        (mTvLike.text.toString().toLong() - 1).toString()
                }, CollectErrorConsumer, CollectCompleteAction, Consumer { addDisposable(it) })
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Event code 738 reloads the comment list; other codes go only to the base class.
        when (event?.code) {
            738 -> {
                mViewCommentList.reload()
            }
        }
    }

}
