/*
 * Runs the streamer's side of a live session around an AlivcLivePusher that the host passes in
 * through setPusher, pushing to the URL taken from the fragment arguments. When the SDK reports
 * that the push has started, the start button gives way to the chat panel, a Socket.IO connection
 * joins the room, and past chat history is loaded. Socket and SDK callbacks hop to the main thread
 * through one-element Observables before they touch views or counters. Likes from the socket raise
 * likeCount, and a 100 ms ticker plays praise animations until praiseTick catches up. Dialogs
 * cover beauty settings, questions, PPT pages, leaving, switching to the player screen and ending
 * the session, which stops and destroys the pusher.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.SparseArray
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.RelativeLayout

import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum
import com.alivc.live.pusher.AlivcLivePushError
import com.alivc.live.pusher.AlivcLivePushErrorListener
import com.alivc.live.pusher.AlivcLivePushInfoListener
import com.alivc.live.pusher.AlivcLivePushNetworkListener
import com.alivc.live.pusher.AlivcLivePusher
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.config.ServerConfig
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.live.LiveChatHistory
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.dialog.ConfirmDialog
import com.rallevel.knowledge.widget.dialog.FinishDetailDialogFragment
import com.rallevel.knowledge.widget.dialog.PPTDialog
import com.rallevel.knowledge.widget.dialog.QuestionDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.http.json.GsonUtils
import com.rallevel.library.widget.praise.BitmapPraise
import com.rallevel.library.widget.praise.Praise
import com.rallevel.library.widget.praise.PraiseCallback
import com.rallevel.pusher.listener.BeautyDialogListener
import com.rallevel.pusher.listener.BeautyParamsListener
import com.rallevel.pusher.model.BeautyParams
import com.rallevel.pusher.util.ViewAnimUtils
import com.rallevel.pusher.view.PushBeautyDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.lang.ref.SoftReference
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_live_push.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * The host must be a LivePushActivity, because the PPT button casts _mActivity to that type to
 * read the PPT URL list. The pusher, push listener and surface view come in through setters and
 * are not created here.
 */
class LivePushFragment :
        WUBaseFragment() {

    companion object {
        /**
         * Stores both values as strings under "live_id" and "push_url", and either may be null.
         * initData reads them back. An empty push URL makes startPush show a toast instead of
         * pushing. liveId is later converted with toLong when ending or switching the session, so
         * it must be numeric there.
         */
        fun newInstance(liveId: String?, pushUrl: String?): LivePushFragment {
            val fragment = LivePushFragment()
            val bundle = Bundle()
            bundle.putString("live_id", liveId)
            bundle.putString("push_url", pushUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_push
    }

    override fun initView() {

    }

    /**
     * Each use in this class is a safe call, so while no pusher is set the camera, flash, beauty
     * and push actions change nothing in the stream. Listeners are attached to it in initData, so
     * setPusher has to be called before initData for them to be registered.
     */
    private var pusher: AlivcLivePusher? = null
    private var pushListener: LivePushActivity.PushListener? = null
    private var surfaceView: SurfaceView? = null
    private var pushUrl: String? = null
    private var liveId: String? = null
    /**
     * Created by connectSocket, which runs only after the push has started. It stays null if
     * IO.socket throws, and then every emit and listener registration is skipped. onDestroy
     * disconnects it and removes all of its listeners.
     */
    private var socket: Socket? = null
    private var chatAdapter: LiveChatAdapter? = null
    private var userAdapter: LiveUserAdapter? = null
    /**
     * Mirrors whether the soft keyboard currently has a nonzero height. The listener registered in
     * initChatView sets it, and the root click reads it to decide whether to hide the keyboard.
     */
    private var inputVisible: Boolean = false
    /**
     * Set to true only in onPushStarted and never reset in this class. It makes back presses open
     * the leave dialog, and it picks which panel the beauty dialog hides.
     */
    private var isPushStarted: Boolean = false
    /**
     * Used only for the label that initData writes once. Later question totals come straight from
     * onQuestion payloads into the label text and do not pass through this field.
     */
    private var questionCount: Int = 0
    /**
     * Total likes received over the socket. It only grows, by each onThumbsUp payload's
     * thumbsUpNum.
     */
    private var likeCount: Int = 0
    /**
     * Number of praise animations already played. The ticker plays one more whenever this is below
     * likeCount, so the two counters together form a backlog of likes still waiting for an
     * animation.
     */
    private var praiseTick: Int = 0
    /*判断前置还是后置摄像头*/
    private var cameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId

    /**
     * Reads the arguments, adjusts layout, and wires the buttons. Most buttons use throttleFirst,
     * which passes the first click and drops any more clicks within the following second. It then
     * attaches the pusher listeners and finally puts the screen into its pre-push state.
     */
    @SuppressLint("CheckResult")
    override fun initData(bundle: Bundle?) {
        liveId = arguments?.getString("live_id")
        pushUrl = arguments?.getString("push_url")
        // Writes 0 under the shared key "ppt_position" each time the view data is initialised, so
        // a value stored by an earlier session does not carry over into this one.
        SPStaticUtils.put("ppt_position", 0)
        mTvQuestionNum.text = "${questionCount}提问"
        val params = mIvFinish.layoutParams as RelativeLayout.LayoutParams
        // Moves the finish button below the status bar. The top margin is 7 dp converted to pixels
        // plus the status bar height. For example, at density 3 with a 72 px status bar this gives
        // 21 + 72 = 93 px.
        params.setMargins(0, SizeUtils.dp2px(7f) + BarUtils.getStatusBarHeight(), 0, 0)
        val paramsFun = mLlFunction.layoutParams as RelativeLayout.LayoutParams
        // Gives the function bar the same top margin as the finish button, so the two stay level
        // with each other.
        paramsFun.setMargins(0, SizeUtils.dp2px(7f) + BarUtils.getStatusBarHeight(), 0, 0)
        // Caps the chat area at a third of the screen height. On a 1920 px tall screen this is 640
        // px.
        mFlChatContent.setMaxHeight(ScreenUtils.getScreenHeight() / 3)
        // The welcome banner starts at zero height. An onInRoom event for another user restores it
        // to WRAP_CONTENT.
        mTvEnterContent.layoutParams.height = 0
        mIvFinish.setOnClickListener {
            onBackPressedSupport()
        }
        mIvCamera.setOnClickListener {
            switchCamera()
        }
        RxView.clicks(mTvStartPush).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { startPush() }
        RxView.clicks(mTvQuestionNum).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            showQuestionDialog()
        }
        RxView.clicks(mIvBeauty).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // When the keyboard is open, the first press only closes it. The beauty dialog opens
            // on a later press, once the keyboard is hidden.
            if (KeyboardUtils.isSoftInputVisible(_mActivity)) {
                KeyboardUtils.hideSoftInput(_mActivity)
            } else {
                showBeautyDialog()
            }
        }
        mIvFlash.setOnClickListener {
            toggleFlash()
        }
        RxView.clicks(mTvSwitchLive).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            showSwitchRoomDialog()
        }
        RxView.clicks(mTvFinishLive).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            showFinishDialog()
        }
        // The PPT button is shown only when the host activity reports a non-empty PPT URL list.
        // Otherwise it is GONE and its throttled click handler can never fire.
        mTvLookPPT.visibility = if (ObjectUtils.isNotEmpty((_mActivity as LivePushActivity).getPptUrls())) View.VISIBLE else View.GONE
        RxView.clicks(mTvLookPPT).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            showPptDialog()
        }
        // The session starts on the front camera, so the flash button begins disabled.
        // switchCamera enables it only while the back camera is active.
        mIvFlash.isClickable = false
        // The push-state callbacks that change fragment state go through
        // Observable.just(...).observeOn(mainThread) first, so views and flags are changed only on
        // the main thread. The other callbacks only write to the log.
        pusher?.setLivePushInfoListener(object : AlivcLivePushInfoListener {
            override fun onPreviewStarted(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "开始预览")
            }

            override fun onPreviewStoped(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "停止预览")
            }

            override fun onPushStarted(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "开始推流")
                // The flag is set before initChatView runs. From then on, back presses ask before
                // leaving and the beauty dialog hides the message panel instead of the start
                // button. initChatView then builds the chat list, connects the socket and loads
                // the chat history.
                Observable.just(this@LivePushFragment)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            isPushStarted = true
                            disposeAll()
                            initChatView()
                        }, {}, {}, { addDisposable(it) })
            }

            override fun onPushResumed(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "恢复推流")
                Observable.just(this@LivePushFragment)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            disposeAll()
                            updatePushState()
                        }, {}, {}, { addDisposable(it) })
            }

            override fun onPushPauesed(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "暂停推流")
                Observable.just(this@LivePushFragment)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            disposeAll()
                            updatePushState()
                        }, {}, {}, { addDisposable(it) })
            }

            override fun onPushStoped(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "停止推流")
            }

            override fun onPushRestarted(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "重新推流")
            }

            override fun onAdjustFps(pusher: AlivcLivePusher?, curFps: Int, targetFps: Int) {
                LogUtils.i("AlivcLivePusher", "调整帧率, 当前帧率：$curFps, 目标帧率：$targetFps")
            }

            override fun onFirstFramePreviewed(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "首帧渲染")
            }

            override fun onDropFrame(pusher: AlivcLivePusher?, countBef: Int, countAft: Int) {
                LogUtils.i("AlivcLivePusher", "丢帧, 丢帧前：$countBef, 丢帧后：$countAft")
            }

            override fun onAdjustBitRate(pusher: AlivcLivePusher?, curBr: Int, targetBr: Int) {
                LogUtils.i("AlivcLivePusher", "跳帧码率, 当前码率：${curBr}Kps, 目标码率：${targetBr}Kps")
            }

            override fun onFirstAVFramePushed(pusher: AlivcLivePusher?) {
            }

        })
        // Both kinds of error call disposeAll, show a toast and write the error to the log.
        // Nothing here restarts the push.
        pusher?.setLivePushErrorListener(object : AlivcLivePushErrorListener {
            override fun onSystemError(livePusher: AlivcLivePusher?, error: AlivcLivePushError?) {
                disposeAll()
                ToastUtils.showShort("系统错误，请稍后重试")
                LogUtils.i("AlivcLivePusher", "系统错误:$error")
            }

            override fun onSDKError(livePusher: AlivcLivePusher?, error: AlivcLivePushError?) {
                disposeAll()
                ToastUtils.showShort("发生错误，请稍后重试")
                LogUtils.i("AlivcLivePusher", "SDK错误:$error")
            }

        })
        // Poor network, lost connection, failed reconnect and failed connect show short toasts.
        // The other network events only log or do nothing.
        pusher?.setLivePushNetworkListener(object : AlivcLivePushNetworkListener {
            override fun onNetworkPoor(pusher: AlivcLivePusher?) {
                ToastUtils.showShort("网络连接不佳")
            }

            override fun onNetworkRecovery(pusher: AlivcLivePusher?) {
            }

            override fun onReconnectStart(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "重连开始")
            }

            override fun onConnectionLost(pusher: AlivcLivePusher?) {
                ToastUtils.showShort("连接断开")
                LogUtils.i("AlivcLivePusher", "连接断开")
            }

            override fun onReconnectFail(pusher: AlivcLivePusher?) {
                ToastUtils.showShort("推送断开，请重试")
                LogUtils.i("AlivcLivePusher", "重连失败")
            }

            override fun onReconnectSucceed(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "重连成功")
            }

            override fun onSendDataTimeout(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "发送数据超时")
            }

            override fun onConnectFail(pusher: AlivcLivePusher?) {
                ToastUtils.showShort("连接失败，请重试")
                LogUtils.i("AlivcLivePusher", "连接失败")
            }

            // Returns null, so this listener offers no replacement push URL when the SDK reports
            // that authentication has expired.
            override fun onPushURLAuthenticationOverdue(pusher: AlivcLivePusher?): String? {
                return null
            }

            override fun onSendMessage(pusher: AlivcLivePusher?) {
            }

            override fun onPacketsLost(pusher: AlivcLivePusher?) {
                LogUtils.i("AlivcLivePusher", "丢包")
            }

        })
        // Shows the start button with the chat panel hidden. The praise ticker starts right away,
        // but it plays nothing until likes arrive, because both counters begin at 0.
        resetChatInfoView()
        startPraiseTicker()
    }

    /**
     * Only stores the value. The label is written from it once in initData, so a call made after
     * initData does not change the displayed text.
     */
    fun setQuestionCount(questionCount: Int) {
        this.questionCount = questionCount
    }

    /**
     * When the beauty dialog reports that its animation is complete, the active panel is hidden.
     * When it reports otherwise, the panel is shown. The active panel is the message-and-pause bar
     * after the push has started, and the start button before that.
     */
    private val beautyCallback = object : BeautyDialogListener {
        override fun onAnimStateChanged(isAnimComplete: Boolean) {
            setPanelVisible(if (isPushStarted) mLlMsgAndPause else mTvStartPush, !isAnimComplete)
        }
    }

    /**
     * The parameter named isVisible is the view being toggled. Showing runs the enter animation
     * only if the view is not already visible, so repeated calls do not replay it. The top chat
     * bar comes back only when its content text is non-empty.
     */
    private fun setPanelVisible(isVisible: View, show: Boolean) {
        if (show) {
            if (isVisible.visibility != View.VISIBLE) {
                ViewAnimUtils.startEnterAnim(isVisible)
                isVisible.visibility = View.VISIBLE
                mRlChat.visibility = View.VISIBLE
                if (ObjectUtils.isNotEmpty(mTvTopContent.text.toString())) {
                    mLlTopChat.visibility = View.VISIBLE
                }
            }
        } else if (isVisible.visibility == View.VISIBLE) {
            ViewAnimUtils.startExitAnim(isVisible)
            // This listener is attached to the animation that startExitAnim leaves on the view.
            // The view becomes GONE only when that animation ends, so the exit animation stays on
            // screen while it plays. The chat rows below are hidden at once.
            isVisible.animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    isVisible.setVisibility(View.GONE)
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            mRlChat.visibility = View.GONE
            mLlTopChat.visibility = View.GONE
        }
    }

    /**
     * Every change from the beauty dialog forwards all seven values (white, buffing, cheek pink,
     * ruddy, slim face, shorten face, big eye) to the pusher. Each call is skipped while the
     * pusher is null, and checked-state changes are ignored.
     */
    private val beautyListener = object : BeautyParamsListener {
        override fun onCheckedChanged(isChecked: Boolean) {

        }

        override fun onBeautyParamsChanged(params: BeautyParams) {
            pusher?.let { pusher ->
                pusher.setBeautyWhite(params.beautyWhite)
            }
            pusher?.let { pusher ->
                pusher.setBeautyBuffing(params.beautyBuffing)
            }
            pusher?.let { pusher ->
                pusher.setBeautyCheekPink(params.beautyCheekPink)
            }
            pusher?.let { pusher ->
                pusher.setBeautyRuddy(params.beautyRuddy)
            }
            pusher?.let { pusher ->
                pusher.setBeautySlimFace(params.beautySlimFace)
            }
            pusher?.let { pusher ->
                pusher.setBeautyShortenFace(params.beautyShortenFace)
            }
            pusher?.let { pusher ->
                pusher.setBeautyBigEye(params.beautyBigEye)
            }
        }
    }

    /**
     * Builds a new dialog on every open and gives it the current pusher, the panel callback and
     * the parameter listener. It is shown in the child fragment manager under the tag
     * "beautyDialog".
     */
    private fun showBeautyDialog() {
        val beautyDialog = PushBeautyDialog.newInstance(true)
        beautyDialog.setBeautyDialogListener(beautyCallback)
        beautyDialog.setPusher(pusher)
        beautyDialog.setBeautyParamsListener(beautyListener)
        beautyDialog.show(childFragmentManager, "beautyDialog")
    }

    /**
     * Pre-push state: the chat info area is hidden and the start button is shown. initChatView
     * reverses both once the push has started.
     */
    private fun resetChatInfoView() {
        mRlChatInfo.visibility = View.GONE
        mTvStartPush.visibility = View.VISIBLE
    }

    @SuppressLint("CheckResult")
    private fun initChatView() {
        mRlChatInfo.visibility = View.VISIBLE
        mTvStartPush.visibility = View.GONE
        chatAdapter = LiveChatAdapter(arrayListOf())
        chatAdapter?.addHeaderView(layoutInflater.inflate(R.layout.header_live_top_tip, null, false))
        // Leaves a right-hand gap of a quarter of the screen width in the chat list and the top
        // bar. On a 1080 px wide screen this is 270 px.
        mRcvChat.setPadding(0, 0, ScreenUtils.getScreenWidth() / 4, 0)
        mLlTopChat.setPadding(0, 0, ScreenUtils.getScreenWidth() / 4, 0)
        mRcvChat.layoutManager = LinearLayoutManager(_mActivity)
        // With no item animator, appended messages appear without an add animation.
        mRcvChat.itemAnimator = null
        mRcvChat.adapter = chatAdapter
        // One-shot listener. Once mTvFinishLive has a measured height, the praise view's bottom
        // margin becomes that height plus SizeUtils.dp2px(5f), and the listener removes itself so it runs only
        // once.
        mTvFinishLive.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val params = mPraiseView.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = mTvFinishLive.height + SizeUtils.dp2px(5f)
                mTvFinishLive.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // Tapping the background hides the keyboard, but only while the keyboard listener reports
        // it as open.
        mRlRoot.setOnClickListener {
            if (inputVisible) {
                KeyboardUtils.hideSoftInput(mEtContent)
            }
        }
        RxView.clicks(mIvChat).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // Waits 100 ms on the main thread, then focuses the input and asks for the keyboard.
            // That subscription is handed to addDisposable.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mEtContent.requestFocus()
                        KeyboardUtils.showSoftInput(mEtContent)
                    }, {}, {}, { addDisposable(it) })
        }
        // A height of 0 means the keyboard is closed: the input row is hidden and the chat list
        // comes back. Any other height shows the input row with bottom padding equal to the
        // keyboard height, which keeps it above the keyboard. For example, an 800 px keyboard
        // gives 800 px of padding.
        KeyboardUtils.registerSoftInputChangedListener(_mActivity, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(keyboardHeight: Int) {
                inputVisible = keyboardHeight != 0
                if (keyboardHeight == 0) {
                    mLlInput.visibility = View.GONE
                    mLlInput.setPadding(0, 0, 0, 0)
                    mRlChat.visibility = View.VISIBLE
                } else {
                    mLlInput.visibility = View.VISIBLE
                    mLlInput.setPadding(0, 0, 0, keyboardHeight)
                    mRlChat.visibility = View.GONE
                }
            }

        })
        // Non-empty text is emitted over the socket, then the field is cleared, loses focus and
        // closes the keyboard. Empty text only shows a toast. The message is not added to the list
        // here. The list grows only from onTalk and onQuestion events.
        RxView.clicks(mTvSend).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (ObjectUtils.isNotEmpty(mEtContent.text.toString())) {
                sendTalkMessage(mEtContent.text.toString())
                mEtContent.setText("")
                mEtContent.clearFocus()
                KeyboardUtils.hideSoftInput(mEtContent)
            } else {
                ToastUtils.showShort("请输入内容")
            }
        }
        mRcvUser.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        userAdapter = LiveUserAdapter()
        mRcvUser.adapter = userAdapter
        connectSocket()
        loadChatHistory()
        Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, {}, {}, { this.addDisposable(it) })

    }

    @SuppressLint("CheckResult")
    private fun loadChatHistory() {
        Observable.timer(1, TimeUnit.SECONDS)
                .flatMap {
                    LiveApi.queryLiveChatHistory(liveId, null, System.currentTimeMillis())
                }
                .flatMap {
                    if (ObjectUtils.isNotEmpty(it.data?.records)) {
                        AppHelper.convertHistoryMessages(it.data?.records).apply {
                            // messages sent by user type 3 are shown as the top message, not in the chat list
                            val dataList = this.reversed().toMutableList() as ArrayList<Message>
                            val iterator = dataList.iterator()
                            while (iterator.hasNext()) {
                                val msg = iterator.next()
                                if (msg.userType == 3) {
                                    iterator.remove()
                                }
                            }
                            chatAdapter?.addData(dataList)
                            // Scrolls to the last adapter position, which is itemCount − 1. If the
                            // adapter is null, itemCount counts as 0 and the position becomes −1.
                            mRcvChat.scrollToPosition((chatAdapter?.itemCount ?: 0) - 1)
                        }
                        LiveApi.queryAssistantChat(liveId)
                    } else {
                        // An empty Observable completes without emitting anything. So when there
                        // is no history, the assistant chat is never queried and no top message
                        // appears.
                        Observable.empty<BaseResponse<LiveChatHistory>>()
                    }
                }.subscribe({
                    if (ObjectUtils.isNotEmpty(it.data?.records)) {
                        // Only the first record of the assistant chat response is used. The rest
                        // are ignored.
                        showTopChatMessage(AppHelper.convertHistoryMessage(it.data?.records?.get(0)))
                    }
                }, {}, {}, { addDisposable(it) })
    }

    /**
     * Makes the top bar visible and loads the avatar. The user type label has one text for
     * userType 2 and another for every other type. The content is the username followed by "：" in
     * one colour, then the message text in a second colour.
     */
    private fun showTopChatMessage(message: Message) {
        mLlTopChat.visibility = View.VISIBLE
        AppHelper.loadAvatar(mIvTopAvatar, message.avatar)
        mTvTopUserType.text = if (message.userType == 2) "讲师" else "助理"
        SpanUtils.with(mTvTopContent)
                .append(message.username + "：")
                .setForegroundColor(Color.parseColor("#FF8788"))
                .append(message.message?.message.toString())
                .setForegroundColor(Color.parseColor("#fed882"))
                .create()
    }

    /**
     * Sends a JSON object with roomId and content as the "talk" event. If the socket is null,
     * nothing is sent.
     */
    private fun sendTalkMessage(content: String) {
        val msgInfo = JSONObject()
        msgInfo.put("roomId", liveId)
        msgInfo.put("content", content)
        socket?.emit("talk", msgInfo)

    }

    /**
     * The connection URL is the configured socket URL with the session id passed as the token
     * query parameter. All handlers are registered before connect is called. Event payloads arrive
     * as the first vararg element, which is parsed as JSON into a Message.
     */
    private fun connectSocket() {
        try {
            socket = IO.socket("${ServerConfig.getSocketUrl()}?token=${AppHelper.getSessionId()}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        socket
                ?.on("connect",
                        object : Emitter.Listener {
                            override fun call(vararg data: Any?) {
                                LogUtils.i("Socket", "connect")
                                // joinRoom runs every time the "connect" event fires, so the
                                // client emits "inRoom" with liveId again after each new
                                // connection.
                                joinRoom()
                            }

                        })
                ?.on(Socket.EVENT_DISCONNECT, Emitter.Listener { LogUtils.i("Socket", "disconnect") })
                ?.on(Socket.EVENT_CONNECT_ERROR, Emitter.Listener { LogUtils.i("Socket", "connect_error") })
                ?.on(Socket.EVENT_CONNECT_TIMEOUT, Emitter.Listener { LogUtils.i("Socket", "connect_timeout") })
                ?.on("onInRoom", object : Emitter.Listener {
                    override fun call(vararg data: Any?) {
                        // Updates the online count on the main thread. The welcome banner is shown
                        // only when the joining uid differs from the current user's id, so the
                        // streamer's own join does not greet anyone. The banner height changes
                        // from 0 to WRAP_CONTENT at that point.
                        if (data.isNotEmpty()) {
                            LogUtils.i("Socket", "onInRoom" + data[0].toString())
                            GsonUtils.fromJson(data[0].toString(), Message::class.java).apply {
                                Observable.just(mTvOnlineNum)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            it.text = "${message?.onlineUserNum}人在线"
                                            if (uid != AppHelper.getUserId()) {
                                                mTvEnterContent.visibility = View.VISIBLE
                                                mTvEnterContent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                                mTvEnterContent?.let { enterView ->
                                                    SpanUtils.with(enterView)
                                                            .append("欢迎")
                                                            .setForegroundColor(Color.parseColor("#FFFFFF"))
                                                            .setFontSize(14, true)
                                                            .append(username.toString())
                                                            .setForegroundColor(Color.parseColor("#9BD2E7"))
                                                            .setFontSize(14, true)
                                                            .append("进入直播间")
                                                            .setForegroundColor(Color.parseColor("#FFFFFF"))
                                                            .setFontSize(14, true)
                                                            .create()
                                                }
                                            }
                                        }, {}, {}, { addDisposable(it) })
                            }
                        } else {
                            LogUtils.i("Socket", "onInRoom")
                        }
                    }

                })
                ?.on("onTalk", object : Emitter.Listener {
                    override fun call(vararg data: Any?) {
                        if (data.isNotEmpty()) {
                            LogUtils.i("Socket", "onTalk" + data[0].toString())
                            // Incoming talk messages are forced to type CHAT before addChatMessage
                            // decides whether they go to the list or to the top bar.
                            GsonUtils.fromJson(data[0].toString(), Message::class.java).apply {
                                messageType = Message.CHAT
                                addChatMessage(this)
                            }
                        } else {
                            LogUtils.i("Socket", "onTalk")
                        }
                    }

                })
                ?.on("onQuestion", object : Emitter.Listener {
                    override fun call(vararg data: Any?) {
                        if (data.isNotEmpty()) {
                            LogUtils.i("Socket", "onQuestion" + data[0].toString())
                            // Questions are added like chat messages. The question label is then
                            // set from the payload's questionCount, or to 0 when that is missing.
                            GsonUtils.fromJson(data[0].toString(), Message::class.java).apply {
                                messageType = Message.CHAT
                                addChatMessage(this)
                                Observable.just(mTvQuestionNum)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            it.text = "${message?.questionCount ?: 0}提问"
                                        }, {}, {}, { addDisposable(it) })
                            }
                        } else {
                            LogUtils.i("Socket", "onQuestion")
                        }
                    }

                })
                ?.on("onlineNum", object : Emitter.Listener {
                    override fun call(vararg data: Any?) {
                        if (data.isNotEmpty()) {
                            LogUtils.i("Socket", "onlineNum" + data[0].toString())
                            // Only the online count label changes. No list entry is added for this
                            // event.
                            GsonUtils.fromJson(data[0].toString(), Message::class.java).apply {
                                Observable.just(mTvOnlineNum)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ it.text = "${message?.onlineUserNum}人在线" }, {}, {}, { addDisposable(it) })
                            }
                        } else {
                            LogUtils.i("Socket", "onlineNum")
                        }
                    }

                })
                ?.on("onThumbsUp", object : Emitter.Listener {
                    override fun call(vararg data: Any?) {
                        if (data.isNotEmpty()) {
                            LogUtils.i("Socket", "onThumbsUp" + data[0].toString())
                            // Adds thumbsUpNum, or 0 when it is missing, on the main thread, the
                            // same thread the ticker reads from. For example, with likeCount 10
                            // and praiseTick 7, an event of 5 raises likeCount to 15 and leaves 8
                            // animations queued.
                            GsonUtils.fromJson(data[0].toString(), Message::class.java).apply {
                                Observable.just(true)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ likeCount += message?.thumbsUpNum ?: 0 }, {}, {}, { addDisposable(it) })
                            }
                        } else {
                            LogUtils.i("Socket", "onThumbsUp")
                        }
                    }

                })
        socket?.connect()
    }

    @SuppressLint("CheckResult")
    private fun addChatMessage(b: Message) {
        Observable.just(chatAdapter!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (b.userType == 3) {
                        showTopChatMessage(b)
                    } else {
                        it.addData(b)
                        mRcvChat.scrollToPosition((chatAdapter?.itemCount ?: 0) - 1)
                    }
                }, {}, {}, { addDisposable(it) })
    }

    /**
     * Emits "inRoom" with liveId as the payload. If the socket is null, nothing is sent.
     */
    private fun joinRoom() {
        socket?.emit("inRoom", liveId)
    }

    /**
     * Confirming finishes the host activity. Neither this dialog nor its handler calls stopLive,
     * stopPush or destroy on the pusher.
     */
    private fun showLeaveDialog() {
        ConfirmDialog(_mActivity)
                .setContent("温馨提示", "是否暂时离开直播间，后续可继续直播？", "离开", "取消")
                .setOnDialogClickListener(object : ConfirmDialog.OnDialogClickListener {
                    @SuppressLint("CheckResult")
                    override fun onPositiveClick() {
                        _mActivity.finish()
                    }

                }).show()
    }

    /**
     * Confirming calls stopLive and then queryLivePlay, showing loading on subscribe and calling
     * disposeAll when the chain terminates. Errors are ignored, and in that case the pusher is
     * neither stopped nor destroyed.
     */
    private fun showFinishDialog() {
        ConfirmDialog(_mActivity)
                .setContent("温馨提示", "是否结束该场直播？", "结束", "取消")
                .setOnDialogClickListener(object : ConfirmDialog.OnDialogClickListener {
                    @SuppressLint("CheckResult")
                    override fun onPositiveClick() {
                        LiveApi.stopLive(liveId)
                                .flatMap { LiveApi.queryLivePlay(liveId?.toLong()) }
                                .doOnSubscribe {
                                    showLoading()
                                }
                                .doOnTerminate {
                                    disposeAll()
                                }
                                .subscribe({ response ->
                                    org.greenrobot.eventbus.EventBus.getDefault().post(MessageEvent(1845))
                                    Observable.just(true)
                                            .subscribeOn(Schedulers.io())
                                            .subscribe({
                                                pusher?.stopPush()
                                                pusher?.destroy()
                                            }, {}, {}, { addDisposable(it) })
                                    Observable.timer(500, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                FinishDetailDialogFragment.newInstance(response.data)
                                                        .setOnFinishClickListener(View.OnClickListener { _mActivity.finish() })
                                                        .show(childFragmentManager, "finishedDialog")
                                            }, {}, {}, { addDisposable(it) })
                                }, {}, {}, { addDisposable(it) })
                    }

                }).show()
    }

    private fun showSwitchRoomDialog() {
        ConfirmDialog(_mActivity)
                .setContent("温馨提示", "是否切换直播间？", "确定", "取消")
                .setOnDialogClickListener(object : ConfirmDialog.OnDialogClickListener {
                    @SuppressLint("CheckResult")
                    override fun onPositiveClick() {
                        // Stops and destroys the pusher on the io scheduler. Back on the main
                        // thread, it opens PhoneLivePlayActivity with liveId as a Long and an
                        // empty live_file_url, then finishes this activity.
                        Observable.just(true)
                                .subscribeOn(Schedulers.io())
                                .flatMap {
                                    pusher?.stopPush()
                                    pusher?.destroy()
                                    Observable.just(true)
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe { showLoading() }
                                .doOnTerminate { disposeAll() }
                                .subscribe({
                                    _mActivity.startActivity<PhoneLivePlayActivity>(
                                            "live_id" to liveId?.toLong(),
                                            "live_file_url" to "")
                                    _mActivity.finish()
                                }, {}, {}, { addDisposable(it) })
                    }

                }).show()
    }

    /**
     * Opens the question dialog for this live id in the child fragment manager under the tag
     * "questionDialog".
     */
    private fun showQuestionDialog() {
        QuestionDialog.newInstance(liveId).show(childFragmentManager, "questionDialog")
    }

    /**
     * Once the push has started, shows the leave dialog and returns true. Before that, it finishes
     * the activity right away and returns false. The finish button's click goes through this same
     * method.
     */
    override fun onBackPressedSupport(): Boolean {
        if (isPushStarted) {
            showLeaveDialog()
            return true
        }
        _mActivity.finish()
        return false
    }

    /**
     * Asks the pusher for the opposite of the icon's selected state, then flips the icon. The icon
     * flips even when no pusher is set.
     */
    private fun toggleFlash() {
        pusher?.let {
            it.setFlash(!mIvFlash.isSelected)
        }
        mIvFlash.isSelected = !mIvFlash.isSelected
    }

    /**
     * Toggles cameraId before switching, and logs any exception thrown by the switch. The flash is
     * clickable only on the back camera. Returning to the front camera turns the flash off and
     * enables push mirroring. The back camera disables mirroring.
     */
    private fun switchCamera() {
        cameraId = if (cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId)
            AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.cameraId
        else
            AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId
        try {
            pusher?.switchCamera()
        } catch (e: Exception) {
            LogUtils.i("AlivcLivePusher", e.message)
        }
        mIvFlash.isClickable = cameraId != AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId
        if (cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId) {
            mIvFlash.isSelected = false
            pusher?.setFlash(false)
            pusher?.setPushMirror(true)
        } else {
            pusher?.setPushMirror(false)
        }
    }

    /**
     * Passes the host activity's PPT URL list to a new PPTDialog, shown under the tag "pptDialog".
     */
    private fun showPptDialog() {
        PPTDialog.newInstance((_mActivity as LivePushActivity).getPptUrls())
                .show(childFragmentManager, "pptDialog")
    }

    /**
     * Shows loading and starts the push asynchronously. Success is reported later through
     * onPushStarted, not by this method. An exception from the pusher calls disposeAll and is
     * logged.
     */
    private fun startPush() {
        try {
            if (!ObjectUtils.isEmpty(pushUrl)) {
                showLoading()
                pusher?.startPushAysnc(pushUrl)
            } else {
                ToastUtils.showShort("推流地址不能为空")
            }
        } catch (e: Exception) {
            disposeAll()
            LogUtils.i("AlivcLivePusher", e.message)
        }
    }

    /**
     * The praise view runs between onResume and onStop. Ticks that arrive while it is stopped
     * still add praises through addPraise.
     */
    override fun onResume() {
        super.onResume()
        mPraiseView.start()
    }

    override fun onStop() {
        super.onStop()
        mPraiseView.stop()
    }

    @SuppressLint("CheckResult")
    private fun startPraiseTicker() {
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (praiseTick < likeCount) {
                        showPraiseAnimation()
                        ++praiseTick
                    }
                }, {}, {}, { addDisposable(it) })
    }

    private fun showPraiseAnimation() {
        // Each praise uses a randomly chosen bitmap and a callback that does nothing.
        val frame: Praise = BitmapPraise(randomPraiseBitmap(), PraiseCallback { })
        mPraiseView?.addPraise(frame)
    }

    /**
     * Twelve drawable resource ids. randomPraiseBitmap picks among them with equal chance.
     */
    private val praiseImages = intArrayOf(
            R.mipmap.putao,
            R.mipmap.putao_1,
            R.mipmap.putao_2,
            R.mipmap.putao_3,
            R.mipmap.shuiguo,
            R.mipmap.shuiguo_1,
            R.mipmap.shuiguo_2,
            R.mipmap.xiaohua,
            R.mipmap.zan,
            R.mipmap.caihong,
            R.mipmap.caomeigan,
            R.mipmap.dangao)
    /**
     * Keyed by resource id and holding soft references, so the garbage collector may clear
     * entries. A cleared entry is decoded again on its next use.
     */
    private val bitmapCache = SparseArray<SoftReference<Bitmap>>()

    /**
     * Creates a new Random on each call. nextInt(12) gives an index from 0 to 11. The bitmap is
     * taken from the cache when its reference is still alive, and otherwise decoded from resources
     * and cached again.
     */
    private fun randomPraiseBitmap(): Bitmap? {
        val randomIndex = Random().nextInt(praiseImages.size)
        val resId = praiseImages[randomIndex]
        var result: Bitmap? = null
        val bmRef = bitmapCache.get(resId)
        bmRef?.let {
            result = bmRef.get()
        }
        if (result == null) {
            result = BitmapFactory.decodeResource(resources, resId)
            bitmapCache.put(resId, SoftReference<Bitmap>(result))
        }
        return result
    }

    /**
     * Disconnects the socket and then calls off() to remove every listener, so no socket event
     * handler set up in connectSocket can run after this point.
     */
    override fun onDestroy() {
        socket?.disconnect()
        socket?.off()
        super.onDestroy()
    }

    /**
     * Must be called before initData, because initData attaches the push, error and network
     * listeners through a safe call on this field.
     */
    fun setPusher(pusher: AlivcLivePusher?) {
        this.pusher = pusher
    }

    fun setPushListener(pushListener: LivePushActivity.PushListener?) {
        this.pushListener = pushListener
    }

    fun setSurfaceView(surfaceView: SurfaceView?) {
        this.surfaceView = surfaceView
    }

    private fun updatePushState() {
    }

    override fun initLazyView() {
    }

}
