/*
 * Runs the viewer overlay of a phone live room: it shows the title, the status, a chat list, a
 * pinned message, and the online, question and like counts, and it sends chat, questions and likes
 * over a Socket.IO connection. The host stores details, counts, player and push status through the
 * setters before initData runs, because initData reads those fields once to fill the views.
 * initData wires the controls, loads chat history over HTTP, renders the quick-reply chips and
 * starts a 100 ms loop that replays likes from other users. initLazyView opens the socket; its
 * "connect" handler joins the room, and its event listeners parse payloads into Message and update
 * views on the main thread. Local like taps are batched by a weak-reference Handler and sent once
 * the taps stop, and onDestroy disconnects the socket and removes its listeners.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.player.AliPlayer
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.makeramen.roundedimageview.RoundedImageView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.config.ApiUrls
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.live.LiveChatHistory
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.dialog.FinishDetailDialogFragment
import com.rallevel.knowledge.widget.dialog.PPTDialog
import com.rallevel.knowledge.widget.dialog.QuestionDialog
import com.rallevel.knowledge.widget.dialog.ShareDialog
import com.rallevel.library.AutoSplitTextView
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.http.util.JsonUtils
import com.rallevel.library.widget.FlowLayout
import com.rallevel.library.widget.LimitFrameLayout
import com.rallevel.library.widget.praise.BitmapPraise
import com.rallevel.library.widget.praise.HiPraiseAnimationView
import com.rallevel.library.widget.praise.Praise
import com.rallevel.library.widget.praise.PraiseCallback
import com.rallevel.library.widget.roundview.RoundLinearLayout
import com.rallevel.library.widget.roundview.RoundTextView
import com.rallevel.mobsdk.ShareHelper
import com.rallevel.player.utils.DurationFormatter
import com.rallevel.pusher.callback.BeautyCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class PhoneLiveFragment : WUBaseFragment() {

    /**
     * Read from the "live_id" argument in initData; used as the room id in every socket emit and
     * HTTP query, and stays null when newInstance was given null.
     */
    private var liveId: String? = null
    /**
     * Null until connectSocket runs, and stays null if IO.socket throws; every emit uses a safe
     * call, so sends are then silently skipped.
     */
    private var socket: Socket? = null
    private var chatAdapter: LiveChatAdapter? = null
    /**
     * Set by the soft-input listener to true whenever the reported keyboard height is nonzero; the
     * root click handler reads it to decide whether to hide the keyboard.
     */
    private var keyboardVisible: Boolean = false
    private var questionNum: Int = 0
    /**
     * Like total shown on screen: each local tap increments it, and each onThumbsUp event
     * overwrites it with the server's thumbsUpCount.
     */
    private var praiseNum: Int = 0
    private var liveDetails: LivePlayResponse? = null
    private var player: AliPlayer? = null
    /**
     * Running sum of thumbsUpNum from onThumbsUp events sent by other users; the replay loop plays
     * one animation per tick while scrollCount is below this value.
     */
    private var thumbsUpCount: Int = 0
    /**
     * Number of replayed animations so far; it only grows, so the replay loop catches up with
     * thumbsUpCount and then idles.
     */
    private var scrollCount: Int = 0
    /**
     * Time of the previous local tap; 0 means no tap yet, which stops the first tap from being
     * treated as a long gap.
     */
    private var lastPraiseTime: Long = 0
    /**
     * Taps in the current burst; this value, not praiseNum, is what gets sent as thumbsUpNum.
     */
    private var praiseClicks: Int = 0
    /**
     * A gap longer than this ends a burst, and it is also the delay before a burst's count is
     * sent.
     */
    private val praiseResetMillis: Long = 600
    /**
     * Created in initPraiseButton; increasePraise posts through it, so it must exist before the
     * first tap.
     */
    private var handler: MyHandler? = null
    private var pusherListener: BeautyCallback? = BeautyCallback {
        onKeyboardVisibilityChanged(!it)
    }
    /**
     * Each entry becomes a tap-to-send chip in renderQuickTexts and is sent as an ordinary chat
     * message.
     */
    private var quickTexts: Array<String>? =
        arrayOf("666", "给讲师点赞", "棒棒哒", "我来啦", "干货满满", "这个话题有意思", "感谢老师")

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_live
    }

    //弱引用的Handler
    class MyHandler(private val weakReference: WeakReference<PhoneLiveFragment>) : Handler() {

        /**
         * Handler() with no arguments binds to the looper of the thread that creates it
         * (initPraiseButton). The fragment is held weakly, so a pending delayed message does not
         * keep it alive, and if the fragment is gone the count is dropped. Only WHAT_UPDATEUI is
         * handled: the burst count in "number" is sent as a string through emitThumbsUp.
         */
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            val what = msg.what
            val data = msg.data
            if (what == WHAT_UPDATEUI) {
                val fragment = weakReference.get()
                fragment?.emitThumbsUp(data.getInt("number").toString())
                println("------------" + data.getInt("number"))
            }

        }

        companion object {
            /**
             * increasePraise cancels pending sends with the literal 1, which matches this value.
             */
            const val WHAT_UPDATEUI = 1
        }

    }

    override fun initView() {


    }

    /**
     * Fills the title and info box from liveDetails in one pass. Status 2 shows the not-started
     * text with the formatted start time, 3 hides the box, and 1 shows the ended text, the replay
     * label, the uv watched count and the duration. Any other status, including null when
     * liveDetails is missing, leaves the layout defaults. For example, start 1000 and end
     * 3_601_000 pass 3_600_000 ms to DurationFormatter.
     */
    private fun updateLiveStatus() {
        requireView().findViewById<TextView>(R.id.mTvTitle).text = liveDetails?.title
        val status = liveDetails?.status
        when {
            status == 2 -> {
                // 直播未开始信息
                requireView().findViewById<TextView>(R.id.mTvLiveStatus).text = "直播未开始"
                requireView().findViewById<TextView>(R.id.mTvLiveReplay).visibility = View.GONE
                requireView().findViewById<RoundLinearLayout>(R.id.mLlLiveInfo).visibility = View.VISIBLE
                // A missing start falls back to 0L, which formats as the epoch instant in the
                // default locale.
                requireView().findViewById<TextView>(R.id.mTvLiveTime).text = "直播时间：${TimeUtils.millis2String(
                    liveDetails?.start ?: 0L, SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault())
                )}"
            }
            status == 3 -> {
                requireView().findViewById<RoundLinearLayout>(R.id.mLlLiveInfo).visibility = View.GONE
            }
            status == 1 -> {
                // 直播回放信息
                requireView().findViewById<TextView>(R.id.mTvLiveStatus).text = "直播已结束"
                requireView().findViewById<TextView>(R.id.mTvLiveReplay).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvOnlineNum).text =
                        "${liveDetails?.uv}人已观看"
                requireView().findViewById<RoundLinearLayout>(R.id.mLlLiveInfo).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvLiveTime).text =
                        "直播时长：${DurationFormatter.format(
                            (liveDetails?.end ?: 0L) - (liveDetails?.start ?: 0L)
                        )}"
            }
        }
    }

    /**
     * Pins one message in the top bar. userType 2 gets one label and every other type gets the
     * other. The sender name and the text are appended with separate colours, and the text comes
     * from the nested message.message.message field.
     */
    private fun showTopChat(message: Message) {
        requireView().findViewById<LinearLayout>(R.id.mLlTopChat).visibility = View.VISIBLE
        AppHelper.loadAvatar(
            requireView().findViewById<RoundedImageView>(R.id.mIvTopAvatar),
            message.avatar
        )
        requireView().findViewById<RoundTextView>(R.id.mTvTopUserType).text =
                if (message.userType == 2) "讲师" else "助理"
        SpanUtils.with(requireView().findViewById<RoundTextView>(R.id.mTvTopContent))
            .append("${message.username}：")
            .setForegroundColor(Color.parseColor("#FF8788"))
            .append(message.message?.message.toString())
            .setForegroundColor(Color.parseColor("#fed882"))
            .create()
    }

    /**
     * Waits 1 s, then fetches history up to now. The records are reversed, userType 3 entries are
     * removed (those are pinned instead, as in appendChatMessage), and the rest are inserted at
     * data index 0 so they sit above live messages that arrived during the wait. For example,
     * records [c, b, a] become [a, b, c]. Only when history is nonempty is the assistant chat
     * queried and its first record pinned; an empty history completes the chain with no pinned
     * message. Errors are ignored.
     */
    @SuppressLint("CheckResult")
    private fun loadChatHistory() {
        Observable.timer(1, TimeUnit.SECONDS)
            .flatMap {
                LiveApi.queryLiveChatHistory(
                    liveId,
                    null,
                    System.currentTimeMillis()
                )
            }
            .flatMap {
                val chatHistory = it.data
                if (ObjectUtils.isNotEmpty(chatHistory?.records)) {
                    val messages = AppHelper.convertHistoryMessages(it.data?.records)
                    // On the JVM, Kotlin's toMutableList returns a java.util.ArrayList, so this
                    // cast holds, and the iterator's remove edits the list in place.
                    val dataList = messages.reversed().toMutableList() as ArrayList<Message>
                    val iterator = dataList.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (item.userType == 3) iterator.remove()
                    }
                    chatAdapter?.addData(0, dataList)
                    requireView().findViewById<RecyclerView>(R.id.mRcvChat)
                        .scrollToPosition((chatAdapter?.itemCount ?: 0) - 1)
                    return@flatMap LiveApi.queryAssistantChat(liveId)
                } else {
                    return@flatMap Observable.empty<BaseResponse<LiveChatHistory>>()
                }
            }.subscribe({
                if (ObjectUtils.isNotEmpty(it.data?.records)) {
                    showTopChat(AppHelper.convertHistoryMessage(it.data?.records?.get(0)))
                }
            }, {

            }, {

            }, {
                addDisposable(it)
            })
    }

    /**
     * Must run before the like button can be tapped, because increasePraise posts through handler.
     */
    private fun initPraiseButton() {
        handler = MyHandler(WeakReference(this))
        requireView().findViewById<RelativeLayout>(R.id.mRlLike).setOnClickListener {
            increasePraise()
        }
    }

    /**
     * Updates the count and animation right away but batches the network send. For example, taps
     * at 0, 300 and 500 ms give praiseClicks 1, 2, 3; each tap cancels the pending message and
     * posts a new one, so a single send with 3 fires 600 ms after the last tap. A tap at 2000 ms
     * (gap 1500 > 600) resets the count to 0 and then raises it to 1.
     */
    private fun increasePraise() {
        requireView().findViewById<RoundTextView>(R.id.mTvPraiseNum).text =
                AppHelper.formatCount(++praiseNum)
        showPraiseAnimation()
        // 间隔不超过praiseResetMillis的连续点赞累计，停止点击后一次性上报
        val now = System.currentTimeMillis()
        // The comparison is strict, so a gap of exactly 600 ms still continues the burst.
        if (lastPraiseTime != 0L && now - lastPraiseTime > praiseResetMillis) {
            praiseClicks = 0
        }
        praiseClicks++


        lastPraiseTime = now

        // Cancels the previous pending send so each burst produces one thumbsUp emit carrying its
        // latest total.
        handler?.removeMessages(1)
        val message = android.os.Message.obtain(handler, MyHandler.WHAT_UPDATEUI)
        val bundle = Bundle()
        bundle.putInt("number", praiseClicks)
        message.data = bundle
        // The delay equals the reset gap, so a burst's count goes out only after a quiet period as
        // long as the gap that would start a new burst.
        val delayMillis = praiseResetMillis
        handler?.sendMessageDelayed(message, delayMillis)
    }


    /**
     * Builds the screen once from fields the host set beforehand: liveId from the arguments, and
     * the question count, like count, push status and details from the setters.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        liveId = arguments?.getString("live_id")
        // Resets the stored "ppt_position" value to 0 each time this screen is built.
        SPStaticUtils.put("ppt_position", 0)
        requireView().findViewById<TextView>(R.id.mTvQuestionNum).text = "${questionNum}提问"
        requireView().findViewById<RoundTextView>(R.id.mTvPraiseNum).text =
                AppHelper.formatCount(praiseNum)
        (requireView().findViewById<RelativeLayout>(R.id.mRlTop).layoutParams as LinearLayout.LayoutParams).setMargins(
            0,
            SizeUtils.dp2px(7F) + BarUtils.getStatusBarHeight(),
            0,
            0
        )
        requireView().findViewById<ImageView>(R.id.mIvFinish).setOnClickListener {
            _mActivity.finish()
        }
        // throttleFirst lets the first click in each one-second window through and drops the rest.
        // Both share targets take the title, the app description, the logo and the h5Url from
        // liveDetails at click time, with this fragment as the result callback.
        RxView.clicks(requireView().findViewById<ImageView>(R.id.mIvShare))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                ShareDialog(_mActivity, object : ShareDialog.ShareListener {
                    override fun onWeChatFriendsClick() {
                        ShareHelper.shareWeChat(
                            _mActivity,
                            liveDetails?.title,
                            getString(R.string.app_des),
                            liveDetails?.logoFileUrl,
                            null,
                            liveDetails?.h5Url,
                            this@PhoneLiveFragment
                        )
                    }

                    override fun onFriendsCircleClick() {
                        ShareHelper.shareWeChatMoments(
                            _mActivity,
                            liveDetails?.title,
                            getString(R.string.app_des),
                            liveDetails?.logoFileUrl,
                            null,
                            liveDetails?.h5Url,
                            this@PhoneLiveFragment
                        )
                    }

                }).show()
            }
        // Caps the chat area at a third of the screen height, for example 640 px on a 1920 px
        // screen.
        requireView().findViewById<LimitFrameLayout>(R.id.mFlChatContent).setMaxHeight(ScreenUtils.getScreenHeight() / 3)
        chatAdapter = LiveChatAdapter(mutableListOf())
        chatAdapter?.addHeaderView(
            layoutInflater.inflate(
                R.layout.header_live_top_tip,
                null, false
            )
        )
        // Right padding of a quarter of the screen width (270 px on a 1080 px screen) keeps chat
        // rows and the pinned bar off the right side.
        requireView().findViewById<RecyclerView>(R.id.mRcvChat).setPadding(0, 0, ScreenUtils.getScreenWidth() / 4, 0)
        requireView().findViewById<LinearLayout>(R.id.mLlTopChat).setPadding(0, 0, ScreenUtils.getScreenWidth() / 4, 0)
        // The welcome line starts collapsed at height 0; onInRoom makes it visible with
        // WRAP_CONTENT height.
        requireView().findViewById<AutoSplitTextView>(R.id.mTvEnterContent).layoutParams.height = 0
        requireView().findViewById<RecyclerView>(R.id.mRcvChat).layoutManager =
                LinearLayoutManager(_mActivity)
        // With no item animator, appended messages appear without animation.
        requireView().findViewById<RecyclerView>(R.id.mRcvChat).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.mRcvChat).adapter = chatAdapter

        requireView().findViewById<LinearLayout>(R.id.mLlRoot).setOnClickListener {
            if (keyboardVisible) KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.mEtContent))
        }

        // Waits 100 ms, then focuses the input and shows the keyboard on the main thread; the
        // timer's subscription is handed to addDisposable.
        RxView.clicks(requireView().findViewById<RoundTextView>(R.id.mIvChat))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        requireView().findViewById<EditText>(R.id.mEtContent).requestFocus()
                        KeyboardUtils.showSoftInput(requireView().findViewById<EditText>(R.id.mEtContent))
                    }, {
                    }, {
                    }, {
                        addDisposable(it)
                    })
            }

        RxView.clicks(requireView().findViewById<RoundTextView>(R.id.mTvLookAll))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                _mActivity.startActivity<WebViewActivity>(
                    "web_url" to liveDetails?.liveNoticeH5Url
                )
            }

        // When the keyboard height is 0, the input bar is hidden and the chat bar is shown.
        // Otherwise the input bar is shown with bottom padding equal to the keyboard height (800
        // px of keyboard gives 800 px of padding) so it sits above the keyboard, and the chat bar
        // is hidden.
        KeyboardUtils.registerSoftInputChangedListener(_mActivity, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(keyboardHeight: Int) {
                keyboardVisible = keyboardHeight != 0
                if (keyboardHeight == 0) {
                    requireView().findViewById<LinearLayout>(R.id.mLlInput).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.mLlInput)
                        .setPadding(SizeUtils.dp2px(10F), 0, SizeUtils.dp2px(10F), 0)
                    requireView().findViewById<RelativeLayout>(R.id.mRlChat).visibility =
                            View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.mLlInput).visibility =
                            View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.mLlInput)
                        .setPadding(SizeUtils.dp2px(10F), 0, SizeUtils.dp2px(10F), keyboardHeight)
                    requireView().findViewById<RelativeLayout>(R.id.mRlChat).visibility = View.GONE
                }
            }
        })

        // The casts require the host activity to be PhoneLivePlayActivity; the PPT button is shown
        // only when that activity returns a nonempty URL list.
        requireView().findViewById<RoundTextView>(R.id.mTvLookPPT).visibility =
                if (ObjectUtils.isNotEmpty((_mActivity as PhoneLivePlayActivity).getPptUrls())) View.VISIBLE else View.GONE
        RxView.clicks(requireView().findViewById<RoundTextView>(R.id.mTvLookPPT))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                showPptDialog()
            }
        RxView.clicks(requireView().findViewById<TextView>(R.id.mTvQuestionNum))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                showQuestionDialog()
            }
        RxView.clicks(requireView().findViewById<RoundTextView>(R.id.mTvStartPush))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Requests camera and microphone together. When granted, it opens LivePushActivity
                // with liveDetails and finishes this activity 1 s later; when denied, it shows a
                // toast.
                PermissionUtils.permission(
                    PermissionConstants.CAMERA,
                    PermissionConstants.MICROPHONE
                )
                    .rationale(PermissionUtils.OnRationaleListener { _, _ -> })
                    .callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            _mActivity.startActivity<LivePushActivity>(
                                "live_details" to liveDetails
                            )
                            Observable.timer(1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    _mActivity.finish()
                                }
                        }

                        override fun onDenied() {
                            ToastUtils.showShort("请打开相机和麦克风权限")
                        }

                    })
                    .request()
            }
        RxView.clicks(requireView().findViewById<RoundTextView>(R.id.mTvSend))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Empty input only shows a toast. Otherwise the checkbox picks a question or a
                // chat message, and the input, checkbox and keyboard are reset after the send.
                if (ObjectUtils.isNotEmpty(requireView().findViewById<EditText>(R.id.mEtContent).text.toString())) {
                    if (requireView().findViewById<CheckBox>(R.id.mCbQuestion).isChecked) {
                        emitQuestion(
                            requireView().findViewById<EditText>(R.id.mEtContent).text.toString()
                        )
                    } else {
                        emitTalk(requireView().findViewById<EditText>(R.id.mEtContent).text.toString())
                    }
                    requireView().findViewById<EditText>(R.id.mEtContent).setText("")
                    requireView().findViewById<EditText>(R.id.mEtContent).clearFocus()
                    requireView().findViewById<CheckBox>(R.id.mCbQuestion).isChecked = false
                    KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.mEtContent))
                } else {
                    ToastUtils.showShort("请输入内容")
                }
            }

        // pushStatus 1 hides the start-push button and any other value shows it; the value comes
        // from setPushStatus before initData.
        requireView().findViewById<RoundTextView>(R.id.mTvStartPush).visibility =
                if (pushStatus == 1) View.GONE else View.VISIBLE

        // Sets up the tap handler before the status views, the delayed history load, the chips and
        // the replay loop start.
        initPraiseButton()
        updateLiveStatus()
        loadChatHistory()
        renderQuickTexts(
            requireView().findViewById<FlowLayout>(R.id.mFlQuickText),
            quickTexts
        )

        startPraiseLoop()

    }

    /**
     * Only stores the value. updateLiveStatus reads it once in initData, while the share, notice,
     * push and onInRoom handlers read it at event time, so a later call changes those handlers but
     * not the status views already drawn.
     */
    fun setLiveDetails(liveDetails: LivePlayResponse?) {
        this.liveDetails = liveDetails
    }

    /**
     * Read only by initData for the question label; later counts come from onQuestion events.
     */
    fun setQuestionNum(num: Int) {
        questionNum = num
    }

    /**
     * The stored player is stopped and released when onLiveClosed arrives.
     */
    fun setPlayer(player: AliPlayer?) {
        this.player = player
    }

    /**
     * Starting like count; local taps increment it and onThumbsUp events overwrite it.
     */
    fun setPraiseNum(num: Int) {
        praiseNum = num
    }

    /**
     * Defaults to 1, so the start-push button stays hidden unless the host sets another value.
     */
    private var pushStatus = 1

    fun setPushStatus(status: Int) {
        pushStatus = status
    }

    private fun showPptDialog() {
        PPTDialog.newInstance((_mActivity as PhoneLivePlayActivity).getPptUrls())
            .show(childFragmentManager, "pptDialog")
    }

    private fun showQuestionDialog() {
        // Passes the possibly null liveId to the question dialog.
        QuestionDialog.newInstance(liveId).show(childFragmentManager, "questionDialog")
    }

    private fun emitInRoom() {
        // Sends the bare liveId; because it is called from the "connect" handler, the room is
        // joined again on every connect event.
        socket?.emit("inRoom", liveId)
    }

    private fun emitTalk(string: String) {
        // Chat payload keyed by roomId and content, sent with an empty acknowledgement callback.
        val json = JSONObject()
        json.put("roomId", liveId)
        json.put("content", string)
        socket?.emit("talk", json, Ack { })
    }

    private fun emitThumbsUp(string: String) {
        // Unlike talk and question, this payload uses the key liveId, and the count is sent as a
        // string.
        val json = JSONObject()
        json.put("liveId", liveId)
        json.put("thumbsUpNum", string)
        socket?.emit("thumbsUp", json)
    }

    private fun emitQuestion(string: String) {
        // Same roomId/content payload as talk, but on the "question" event and without an
        // acknowledgement.
        val json = JSONObject()
        json.put("roomId", liveId)
        json.put("content", string)
        socket?.emit("question", json)
    }

    override fun initLazyView() {
        // The socket is opened here, separately from initData.
        connectSocket()
    }

    private fun connectSocket() {
        try {
            // The session id is appended as a token query parameter; if IO.socket throws, the
            // error is only printed and the socket stays null, so no listeners are attached and no
            // connection is made.
            socket =
                    IO.socket(ApiUrls.getHostUrl() + "?token=" + AppHelper.getSessionId())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        socket?.on("connect", Emitter.Listener {
            // The Socket.IO client calls listeners off the main thread, which is why the UI
            // updates below hop through Observable.just(...).observeOn(mainThread()).
            LogUtils.i("Socket", "connect")
            emitInRoom()
        })?.on("disconnect", Emitter.Listener { })
            ?.on("connect_error", Emitter.Listener { })
            ?.on("connect_timeout", Emitter.Listener { })
            ?.on("onInRoom", Emitter.Listener { os ->
                if (os.isNotEmpty()) {
                    // Parses the first argument. The online count is written unless status is 1,
                    // which keeps the watched count that updateLiveStatus shows for that status.
                    // The welcome line is then expanded and filled with the joining user's name.
                    LogUtils.i("Socket", "onInRoom" + os[0].toString())
                    val message =
                        JsonUtils.fromJson(os[0].toString(), Message::class.java)
                    Observable.just(requireView().findViewById<TextView>(R.id.mTvOnlineNum))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // A null liveDetails also counts as not 1, so the count is updated
                            // before details are set.
                            if (liveDetails == null || liveDetails?.status != 1)
                                it.text = "${message.message?.onlineUserNum}人在线"
                            view?.findViewById<AutoSplitTextView>(R.id.mTvEnterContent)
                                ?.visibility = View.VISIBLE
                            view?.findViewById<AutoSplitTextView>(R.id.mTvEnterContent)
                                ?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            view?.findViewById<AutoSplitTextView>(R.id.mTvEnterContent)
                                ?.let { textView ->
                                SpanUtils.with(textView)
                                    .append("欢迎")
                                    .setForegroundColor(Color.parseColor("#FFFFFF"))
                                    .setFontSize(14, true)
                                    .append("${message.username}")
                                    .setForegroundColor(Color.parseColor("#9BD2E7"))
                                    .setFontSize(14, true)
                                    .append("进入直播间")
                                    .setForegroundColor(Color.parseColor("#FFFFFF"))
                                    .setFontSize(14, true)
                                    .create()
                            }
                        }, {
                            // ignore
                        }, {
                            // ignore
                        }, {
                            addDisposable(it)
                        })
                } else {
                    LogUtils.i("Socket", "onInRoom")
                }
            })

            ?.on("onlineNum", Emitter.Listener { os ->
                if (os.isNotEmpty()) {
                    // Same online-count rule as onInRoom, without the welcome line.
                    LogUtils.i("Socket", "onlineNum" + os[0].toString())
                    val message =
                        JsonUtils.fromJson(os[0].toString(), Message::class.java)
                    Observable.just(requireView().findViewById<TextView>(R.id.mTvOnlineNum))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (liveDetails == null || liveDetails?.status != 1)
                                it.text = "${message.message?.onlineUserNum}人在线"
                        }, {
                            // ignore
                        }, {
                            // ignore
                        }, {
                            addDisposable(it)
                        })
                } else {
                    LogUtils.i("Socket", "onlineNum")
                }
            })
            ?.on("onTalk", Emitter.Listener { os ->
                if (os.isNotEmpty()) {
                    // Tagged as CHAT before it goes to appendChatMessage, which decides between
                    // the list and the pinned bar.
                    LogUtils.i("Socket", "onTalk" + os[0].toString())
                    val message =
                        JsonUtils.fromJson(os[0].toString(), Message::class.java)
                    message.messageType = Message.CHAT
                    appendChatMessage(message)
                } else {
                    LogUtils.i("Socket", "onTalk")
                }
            })
            ?.on("onQuestion", Emitter.Listener { os ->
                if (os.isNotEmpty()) {
                    // Shown in the chat like a talk message; the question label uses the payload's
                    // questionCount, or 0 when it is missing.
                    LogUtils.i("Socket", "onQuestion" + os[0].toString())
                    val message =
                        JsonUtils.fromJson(os[0].toString(), Message::class.java)
                    message.messageType = Message.CHAT
                    appendChatMessage(message)
                    Observable.just(requireView().findViewById<TextView>(R.id.mTvQuestionNum))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            it.text = "${message.message?.questionCount ?: 0}提问"
                        }, {
                            //ignore
                        }, {
                            // ignore
                        }, {
                            addDisposable(it)
                        })
                } else {
                    LogUtils.i("Socket", "onQuestion")
                }
            })
            ?.on("onThumbsUp", Emitter.Listener { os ->
                if (os.isNotEmpty()) {
                    // The server total replaces the label and praiseNum. Counts from other users
                    // are added to thumbsUpCount for replay, while echoes of the user's own taps
                    // are skipped because those were animated on tap; with no user id, every event
                    // counts. For example, total 120 with thumbsUpNum 5 from another user sets the
                    // label to 120, and the loop plays 5 animations over about 500 ms.
                    LogUtils.i("Socket", "onThumbsUp" + os[0].toString())
                    val message =
                        JsonUtils.fromJson(os[0].toString(), Message::class.java)
                    Observable.just(requireView().findViewById<RoundTextView>(R.id.mTvPraiseNum))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            it.text = AppHelper.formatCount(message.message?.thumbsUpCount ?: 0)
                            praiseNum = message.message?.thumbsUpCount ?: 0
                            val uid = message.uid
                            val userId = AppHelper.getUserId()
                            if (userId == null || uid != userId) {
                                thumbsUpCount += message.message?.thumbsUpNum ?: 0
                            }
                        }, {
                            // ignore
                        }, {
                            // ignore
                        }, {
                            addDisposable(it)
                        })
                } else {
                    LogUtils.i("Socket", "onThumbsUp")
                }
            })
            ?.on("onLiveStarted", Emitter.Listener { os ->
                if (os.isNotEmpty()) {
                    // Hides the info box and posts MessageEvent(1599) on the default EventBus.
                    LogUtils.i("Socket", "onLiveStarted" + os[0].toString())
                    Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            requireView().findViewById<RoundLinearLayout>(R.id.mLlLiveInfo).visibility =
                                    View.GONE
                            EventBus.getDefault().post(MessageEvent(1599))
                        }, {
                            // ignore
                        }, {
                            // ignore
                        }, {
                            addDisposable(it)
                        })
                } else {
                    LogUtils.i("Socket", "onLiveStarted")
                }
            })
            ?.on("onLivePublishDone", Emitter.Listener { })
            ?.on("onLiveClosed", Emitter.Listener { os ->
                if (os.isNotEmpty()) {
                    // subscribeOn(io) makes the player stop and release and the detail query run
                    // on the io scheduler. On the main thread a finish dialog shows the final
                    // details, and 500 ms later MessageEvent(1845) is posted and the status views
                    // are rewritten as in the status 1 branch of updateLiveStatus, using the fresh
                    // response.
                    LogUtils.i("Socket", "onLiveClosed" + os[0].toString())
                    Observable.just(true)
                        .flatMap {
                            player?.stop()
                            player?.release()
                            LiveApi.queryLivePlay(liveId?.toLong())
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            FinishDetailDialogFragment.newInstance(response.data)
                                .show(childFragmentManager, "finishDialog")
                            Observable.timer(500, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    EventBus.getDefault().post(MessageEvent(1845))
                                    requireView().findViewById<TextView>(R.id.mTvLiveStatus).text =
                                            "直播已结束"
                                    requireView().findViewById<TextView>(R.id.mTvLiveReplay).visibility =
                                            View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.mTvOnlineNum).text =
                                            "${response.data?.uv}人已观看"
                                    requireView().findViewById<RoundLinearLayout>(R.id.mLlLiveInfo).visibility =
                                            View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.mTvLiveTime).text =
                                            "直播时长：${DurationFormatter.format(
                                                (response.data?.end ?: 0L) - (response.data?.start
                                                    ?: 0L)
                                            )}"
                                }, {

                                }, {

                                }, {
                                    addDisposable(it)
                                })
                        }, {

                        }, {

                        }, {
                            addDisposable(it)
                        })
                } else {
                    LogUtils.i("Socket", "onLiveClosed")
                }
            })
        // Connects only after every listener is registered, so the first connect and room events
        // are not missed.
        socket?.connect()
    }


    /**
     * Called from socket listener threads; the work moves to the main thread and relies on
     * chatAdapter having been created in initData. userType 3 messages replace the pinned bar
     * instead of joining the list, the same rule loadChatHistory applies.
     */
    @SuppressLint("CheckResult")
    private fun appendChatMessage(message: Message) {
        Observable.just(chatAdapter!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (message.userType == 3) showTopChat(message)
                else {
                    it.addData(message)
                    requireView().findViewById<RecyclerView>(R.id.mRcvChat)
                        .scrollToPosition((chatAdapter?.itemCount ?: 0) - 1)
                }
            }, {
                // ignore
            }, {
                // ignore
            }, {
                addDisposable(it)
            })
    }

    override fun onDestroy() {
        // Disconnects first, then off() with no arguments removes every listener so late events no
        // longer reach this fragment.
        socket?.disconnect()
        socket?.off()
        super.onDestroy()
    }

    /**
     * Clears old chips before inflating one per text, so a repeat call does not duplicate them; a
     * null or empty array hides the layout. Each chip sends its text straight away as chat and
     * hides the keyboard, throttled to one send per second per chip.
     */
    @SuppressLint("CheckResult")
    private fun renderQuickTexts(mFlQuickText: FlowLayout, quickTexts: Array<String>?) {
        mFlQuickText.removeAllViews()
        if (quickTexts != null && quickTexts.isNotEmpty()) {
            mFlQuickText.visibility = View.VISIBLE
            quickTexts.forEach { text ->
                val view = View.inflate(mFlQuickText.context, R.layout.item_tag, null)
                val button = view.findViewById<View>(R.id.tv) as TextView
                button.text = text
                RxView.clicks(button).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        emitTalk(text)
                        KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.mEtContent))
                    }

                mFlQuickText.addView(view)
            }
        } else {
            mFlQuickText.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with stop in onStop, so the animation view runs only while the fragment is
        // visible.
        requireView().findViewById<HiPraiseAnimationView>(R.id.mPraiseView).start()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<HiPraiseAnimationView>(R.id.mPraiseView).stop()
    }

    private fun showPraiseAnimation() {
        // Uses a random cached bitmap and a no-op callback; the safe call skips the animation when
        // the view is already gone.
        val praise: Praise = BitmapPraise(
            randomPraiseBitmap(),
            PraiseCallback { }
        )
        view?.findViewById<HiPraiseAnimationView>(R.id.mPraiseView)?.addPraise(praise)
    }

    /**
     * Twelve drawables; randomPraiseBitmap picks one uniformly, index 0 to 11.
     */
    private val praiseBitmapIds = intArrayOf(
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
        R.mipmap.dangao
    )

    /**
     * Looks up the chosen resource in a cache of soft references and decodes it again on a miss or
     * after the collector has cleared the reference.
     */
    private fun randomPraiseBitmap(): Bitmap? {
        val bitmapId = praiseBitmapIds[Random().nextInt(praiseBitmapIds.size)]
        val reference = bitmapCache[bitmapId]
        var bitmap = reference?.get()
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, bitmapId)
            bitmapCache.put(bitmapId, SoftReference(bitmap))
        }
        return bitmap
    }

    /**
     * Declared after its use in the source, but property initializers run during construction and
     * randomPraiseBitmap is only called later, so the cache always exists by then.
     */
    private val bitmapCache = SparseArray<SoftReference<Bitmap>>()

    // 每100ms播放一个其他用户的点赞动画，直到追上收到的点赞数
    @SuppressLint("CheckResult")
    private fun startPraiseLoop() {
        // Plays at most one animation per tick, so a backlog of 25 likes takes about 2.5 s; the
        // subscription is handed to addDisposable.
        Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ aLong ->
                if (scrollCount < thumbsUpCount) {
                    showPraiseAnimation()
                    scrollCount++
                }
            }, { throwable ->
                // empty
            }, {

            }, {
                addDisposable(it)
            })
    }

    private fun onKeyboardVisibilityChanged(isVisible: Boolean) {

    }

    companion object {
        /**
         * Stores liveId under "live_id", the key initData reads back; a null id is stored as null.
         */
        fun newInstance(liveId: String?): PhoneLiveFragment {
            val fragment = PhoneLiveFragment()
            val bundle = Bundle()
            bundle.putString("live_id", liveId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
