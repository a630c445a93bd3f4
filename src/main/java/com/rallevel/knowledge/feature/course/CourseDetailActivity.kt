/*
 * Shows one course: it fetches the learner's latest chapter and then the course detail, builds the
 * intro, catalog and message tabs and the buy bar, then sets up either the video player view or
 * the shared audio player according to contentType. The chapter to play lives in
 * courseDetail.position; loadPlayAuth fetches play credentials and danmaku for that chapter. The
 * prepared callbacks then either seek to the stored history time or start from zero and report
 * progress 0. EventBus messages switch the chapter, collection flag or tab, and the activity also
 * listens to the shared audio player's callbacks. When opened from a learning plan, a one-second
 * counter runs until onDestroy posts it together with the stage id.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.LinearLayout
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.VidAuth
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.PlayingCourseData
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.entity.course.CourseLatestResponse
import com.rallevel.knowledge.data.entity.course.DanMuResponse
import com.rallevel.knowledge.data.entity.learn.TaskEvent
import com.rallevel.knowledge.data.remote.repository.WUCollectionRepository
import com.rallevel.knowledge.data.remote.repository.WUKnowledgePayRepository
import com.rallevel.knowledge.data.remote.repository.WUKnowledgeRepository
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.AudioPlayerView
import com.rallevel.knowledge.widget.LeaveMessageView
import com.rallevel.library.event.Event
import com.rallevel.library.event.MessageEvent
import com.rallevel.player.widget.AliyunVodPlayerView
import com.rallevel.player.widget.AudioPlayer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * 课程详情页
 */
class CourseDetailActivity : WUBaseActivity(), AudioPlayer.AudioPlayChangeListener {
    /**
     * Read from the intent extras, or from the saved playing course when the intent has no extras
     * at all; 0 when neither supplies one.
     */
    private var courseId = 0L
    /**
     * Set true only in bindCourseDetail, when latestResponse's chapter id is found in chapterInfo;
     * both prepared callbacks need it before they seek to the history time.
     */
    private var matchesHistoryChapter: Boolean = false
    /**
     * Its position field is the index of the selected chapter, and the chapter id for auth,
     * danmaku and progress calls is read from it; bindCourseDetail may replace this object with
     * the saved playing course's detail.
     */
    private var courseDetail: CourseDetailResponse? = null
    /**
     * Assigned inside the flatMap before the detail request starts, so it is already set when
     * bindCourseDetail runs.
     */
    private var latestResponse: CourseLatestResponse? = null
    /**
     * Filled by loadDanMu and read only when a player signals its danmaku view is ready; null is
     * treated as an empty list.
     */
    private var danMuList: List<DanMuResponse>? = null
    private var fromLearnPlan: Boolean = false
    //学习进度
    private var progress = 0
    //阶段id
    private var stageId: Long = 0
    /**
     * Kept so event 3198 can highlight the chosen chapter in the catalog tab.
     */
    private var catalogFragment: CourseCatalogFragment? = null
    /**
     * Starts true and is switched in setupPlayerForContentType; it decides which player is
     * measured, paused, destroyed or handed a sent danmaku, and which handles back.
     */
    private var isVideoContent = true
    /**
     * Disposed before each restart and in onDestroy, so reloading the detail never leaves two
     * counters running.
     */
    private var learnTimer: Disposable? = null

    override fun initData(savedInstanceState: Bundle?) {
        // If extras exist but lack course_id, the value is 0 rather than the saved playing course.
        courseId = if (intent.extras == null) {
            AppHelper.getPlayingCourse()?.playingCourseId ?: 0L
        } else {
            intent.extras!!.getLong("course_id", 0L)
        }
        fromLearnPlan = intent.getBooleanExtra("isFromLearnPlan", false)
        stageId = intent.getLongExtra("stageId", 0)
        // Must run after courseId is assigned, because the input view is bound to that id.
        setupLeaveMessageInput()

        // The status bar is made transparent, so both title bars are padded by its height to keep
        // their controls below it.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (mVideoPlayer.controlViewTitleBar != null) mVideoPlayer.controlViewTitleBar.setPadding(
            0,
            BarUtils.getStatusBarHeight(), 0, 0
        )
        if (mAudioPlayer.controlViewTitleBar != null) mAudioPlayer.controlViewTitleBar.setPadding(
            0,
            BarUtils.getStatusBarHeight(), 0, 0
        )
    }

    private fun setupLeaveMessageInput() {
        mLlInput.show(this, courseId)
        // The listener gets the soft keyboard height in pixels, 0 when it closes.
        KeyboardUtils.registerSoftInputChangedListener(this, KeyboardUtils.OnSoftInputChangedListener {
            if (it != 0) {
                mLlInput.focusInput()
            }
            // Only one of the input bar and the info area is shown: input while the keyboard is
            // open, info otherwise.
            mLlInput.visibility = if (it != 0) View.VISIBLE else View.GONE
            // Example: screen 2000 px, keyboard 800, video player 600 gives an input height of
            // 2000 − 800 − 600 = 600; the audio player's height is used instead when the content
            // is audio.
            mLlInfo.visibility = if (it != 0) View.GONE else View.VISIBLE
            // 输入框高度 = 屏幕高度 - 键盘高度 - 播放器高度
            (mLlInput.layoutParams as LinearLayout.LayoutParams).height =
                ScreenUtils.getScreenHeight() - it - (if (isVideoContent) mVideoPlayer.height else mAudioPlayer.height)
        })
    }

    @SuppressLint("CheckResult")
    private fun loadCourseDetail(courseId: Long) {
        // The two requests run in sequence; a failure of either goes to showError, and
        // latestResponse is stored as a side effect of the first.
        WUKnowledgeRepository.getCourseLatested(courseId)
            .flatMap {
                latestResponse = it.data
                WUKnowledgeRepository.getCourseDetail(courseId)
            }
            .doOnSubscribe { showLoading() }
            .subscribe(
                {
                    // Empty data shows the empty state and nothing is bound, so no player or tabs
                    // are created.
                    if (ObjectUtils.isNotEmpty(it.data)) {
                        showContent()
                        bindCourseDetail(it.data)
                    } else {
                        showEmpty()
                    }
                },
                { showError() },
                {},
                { addDisposable(it) }
            )
    }

    override fun getLayoutId(): Int = R.layout.activity_course_detail

    override fun initViews() {
        // Also called again for event 984, which reloads the whole page.
        loadCourseDetail(courseId)
    }

    @SuppressLint("CheckResult")
    private fun bindCourseDetail(detailResponse: CourseDetailResponse?) {
        // progress is never reset here, so after a reload the seconds keep adding to the earlier
        // total.
        if (fromLearnPlan) {
            // 学习计划中每秒累加一次学习进度
            learnTimer?.dispose()
            learnTimer = Observable.interval(1, TimeUnit.SECONDS).subscribe {
                progress += 1
            }
        }
        this.courseDetail = detailResponse

        // Stays 0, the first chapter, when there is no latest record or its chapter id is not in
        // the list.
        var historyPosition = 0
        latestResponse?.also {
            detailResponse?.also { detail ->
                detail.chapterInfo?.apply {
                    forEachIndexed { index, chapterInfo ->
                        if (it.courseChapterId == chapterInfo.id) {
                            matchesHistoryChapter = true
                            historyPosition = index
                            // Leaves the outer also block at the first match, so the earliest
                            // matching index wins and the loop stops.
                            return@also
                        }
                    }
                }
            }
        }

        courseDetail?.position = historyPosition

        //返回详情页后,如果播放状态是播放,显示正在播放的课程
        if (AudioPlayer.getInstance().state == 3 && AppHelper.getPlayingCourse() != null &&
            AppHelper.getPlayingCourse()?.playingCourseId == courseDetail?.id
        ) {
            // When the shared audio player is in state 3 and the saved playing course has this
            // course's id, the saved detail replaces the fresh one, so its position wins over
            // historyPosition and the tabs and player are built from it.
            courseDetail = AppHelper.getPlayingCourse()?.courseDetailResponse
        }

        courseDetail?.also {
            // Created for each bind and kept in a field; the other two fragments are only passed
            // to the tab adapter.
            catalogFragment = CourseCatalogFragment.newInstance(it)
            // Three pages: intro with the summary, the catalog, and user messages, which get the
            // course id and whether the course counts as free or bought.
            mSlidingTab.setViewPager(
                mViewPager, arrayOf(
                    getString(R.string.course_intro),
                    getString(R.string.catalogue_and_courseware),
                    getString(R.string.user_message)
                ), supportFragmentManager,
                arrayListOf<Fragment>(IntroduceFragment.newInstance(it.summary), catalogFragment!!, UserMessageFragment.newInstance(it.id, it.payType == 0 || it.isPay == 1))
            )
            // Opens on the catalog tab, index 1.
            mSlidingTab.currentTab = 1
            // payType 0 or isPay 1 counts as accessible: the bottom buy bar is hidden.
            if (it.payType == 0 || it.isPay == 1) {
                mFlBottomBuy.visibility = View.GONE
                mTvOriginalBuyBtn.visibility = View.VISIBLE
                mLlDiscountBuy.visibility = View.GONE
            } else {
                mFlBottomBuy.visibility = View.VISIBLE
                val purchaseAmount = it.purchaseAmount
                // Amounts are divided by 100 before display; for example purchaseAmount 990.0
                // becomes 9.9 and shows as 现价¥9.9 next to the struck-through original price.
                if (purchaseAmount != null && purchaseAmount != 0.0) {
                    mTvOriginalBuyBtn.visibility = View.GONE
                    mLlDiscountBuy.visibility = View.VISIBLE
                    mTvOriginalPrice.text = SpanUtils().append("原价")
                        .append("¥${AppHelper.trimTrailingZeros((it.amount?.div(100)).toString())}")
                        .setStrikethrough()
                        .create()
                    mTvPrice.text = "现价¥${AppHelper.trimTrailingZeros((purchaseAmount / 100).toString())}"
                    mTvDiscountBuyBtn.setOnClickListener {
                        createOrder()
                    }
                } else {
                    mTvOriginalBuyBtn.visibility = View.VISIBLE
                    mLlDiscountBuy.visibility = View.GONE
                    // Reached when purchaseAmount is null or 0.0; 0.0 shows ¥0, null shows amount
                    // divided by 100.
                    mTvOriginalBuyBtn.text = if (it.purchaseAmount == 0.0) {
                        "¥0立即购买"
                    } else {
                        "¥${AppHelper.trimTrailingZeros((it.amount?.div(100)).toString())}立即购买"
                    }
                    mTvOriginalBuyBtn.setOnClickListener {
                        createOrder()
                    }
                }
            }

            // The collect button and the player are set up only when the course has chapters;
            // without them neither is bound.
            if (ObjectUtils.isNotEmpty(it.chapterInfo)) {
                mTvNewCollect.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    if (it.isCollection == 1) R.drawable.icon_kechen_like_sel else R.drawable.icon_kechen_like_nor,
                    0,
                    0
                )
                // isAutoPlay is false here, so the first load does not start playback by itself.
                setupPlayerForContentType(it, false)
                mTvNewCollect.setOnClickListener { toggleCollection() }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun createOrder() {
        // Orders the course id (0 if absent); on success the response is tagged with that id and
        // target type 1 before the pay screen opens. Errors are ignored, and doFinally closes the
        // dialog on either outcome.
        WUKnowledgePayRepository.addOrder(courseDetail?.id ?: 0L, 1)
            .doOnSubscribe { showLoadingDialog() }
            .doFinally { hideLoadingDialog() }
            .subscribe(
                {
                    it.data?.apply {
                        targetId = courseDetail?.id ?: 0L
                    }
                    it.data?.targetType = 1
                    startActivity<ConfirmPayCourseActivity>("order_response" to it.data)
                },
                {},
                {},
                { addDisposable(it) }
            )
    }

    private fun setupPlayerForContentType(response: CourseDetailResponse, isAutoPlay: Boolean) {
        // 0 configures audio and 1 configures video; any other value sets up neither player.
        when (response.contentType) {
            0 -> { //音频
                isVideoContent = false
                bindDanMuControls(false)
                mVideoPlayer.visibility = View.GONE
                mAudioPlayer.visibility = View.VISIBLE
                mAudioPlayer.controlViewTitleBar.setPadding(
                    0,
                    BarUtils.getStatusBarHeight(), 0, 0
                )
                // Button state 3 reports the audio player's current position as progress.
                mAudioPlayer.setOnPlayStateBtnClickListener { statusBtnState ->
                    if (statusBtnState == 3) {
                        uploadProgress(mAudioPlayer.currentPosition.toInt())
                    }
                }

                mAudioPlayer.setBackgroundCoverView(response.coverUrl)

                // The activity receives the shared player's callbacks; the listener is removed in
                // onDestroy only when isVideoContent is false.
                AudioPlayer.getInstance().addOnAudioPlayChangeListener(this)

                if (AudioPlayer.getInstance().state == 3 && AppHelper.getPlayingCourse() != null &&
                    AppHelper.getPlayingCourse()?.playingCourseId == response.id
                ) {
                    //在当前课程详情页,如果播放状态是播放,继续播放
                    mAudioPlayer.showPlayingState()
                    // No new credentials are requested: the running playback is kept, and only
                    // danmaku is reloaded with isPause true.
                    mRlDanMu.visibility = View.VISIBLE
                    loadDanMu(response, false, true)
                } else {
                    // Otherwise credentials and danmaku for the selected chapter are fetched.
                    loadPlayAuth(response, isAutoPlay, false)
                }
            }
            1 -> {  //视频
                isVideoContent = true
                bindDanMuControls(true)
                mVideoPlayer.keepScreenOn = true
                // Must run before the title padding and listeners below are set on the view.
                mVideoPlayer.init()
                mVideoPlayer.setTitleBarPadding(
                    0,
                    BarUtils.getStatusBarHeight(), 0, 0
                )
                mVideoPlayer.setOnPlayStateBtnClickListener { statusBtnState ->
                    if (statusBtnState == 3) {
                        uploadProgress(mVideoPlayer.currentPosition.toInt())
                    }
                }
                //点击关闭播放
                mVideoPlayer.setOnPlayerCoverClickListener {
                    // Stops the shared audio, sends the stop action to the service, clears the
                    // saved playing course and posts event 246, the same code savePlayingState
                    // posts.
                    AudioPlayer.getInstance().release()
                    AppHelper.startAudioService("com.rallevel.knowledge.ACTION.STOP_SERVICE")
                    SPStaticUtils.remove("playing_course")
                    EventBus.getDefault().post(MessageEvent(246))
                }
                // Seeks only when a history chapter matched and the selected chapter is that
                // chapter. Example: latest chapter id 42 found at index 2 with history 1000 seeks
                // to 1000 without calling start; if index 0 is selected, playback starts and
                // progress 0 is uploaded.
                mVideoPlayer.setOnPreparedListener {
                    //设置seek的位置（根据历史进度和真实进度而定）
                    if (matchesHistoryChapter && latestResponse?.courseChapterId ==
                        response.chapterInfo?.get(response.position)?.id
                    ) {
                        mVideoPlayer.seekTo(latestResponse?.courseHistoryDuration?.toLong() ?: 0L)
                    } else {
                        mVideoPlayer.start()
                        uploadProgress(0)
                    }
                }
                // The danmaku ready listener is attached only after rendering starts; when it
                // fires, each loaded danmaku is added at its time.
                mVideoPlayer.setOnRenderingStartListener {
                    mRlDanMu.visibility = View.VISIBLE
                    mVideoPlayer.setOnDanMuPreparedListener(object : AliyunVodPlayerView.OnDanMuPreparedListener {
                        override fun onDanMuPrepared() {
                            for (data in danMuList ?: listOf()) {
                                mVideoPlayer.addDanMu(
                                    data.content,
                                    data.time
                                )
                            }
                        }
                    })
                }
                mVideoPlayer.visibility = View.VISIBLE
                mVideoPlayer.setCoverUrl(response.coverUrl)

                mAudioPlayer.visibility = View.GONE
                // isVideo true makes loadPlayAuth pass the video credentials and call
                // prepareDanMu.
                loadPlayAuth(response, isAutoPlay, true)
            }
        }


    }

    /**
     * The parameter shadows the field; its value is captured at bind time and decides which player
     * shows the sent text.
     */
    private fun bindDanMuControls(isVideoContent: Boolean) {
        mRlDanMu.setOnClickListener { mLlInput.showDanmu() }

        mLlInput.setOnSendDanMuClickListener(object : LeaveMessageView.OnSendDanMuClickListener {
            @SuppressLint("CheckResult")
            override fun onSendDanMu(content: String) {
                if (isVideoContent) {
                    mVideoPlayer.sendDanMu(content)
                } else {
                    mAudioPlayer.addDanmaku(content)
                }
                // The text is shown locally before the request, and the request's result and
                // errors are ignored. It sends the selected chapter id (0 if absent), the text and
                // the current position of the matching player.
                WUKnowledgeRepository.addDanmu(
                    courseDetail?.chapterInfo?.get(
                        courseDetail?.position ?: 0
                    )?.id ?: 0L,
                    content!!,
                    if (isVideoContent) mVideoPlayer.currentPosition else AudioPlayer.getInstance()
                        .currentPosition,
                    ""
                )
                    .subscribe(
                        {},
                        {},
                        {},
                        { addDisposable(it) }
                    )
            }
        })

        // Both toggles call only the video player's hide and show danmaku methods, even when the
        // content is audio.
        mRlDanMuOpen.setOnClickListener {
            mVideoPlayer.hideDanMu()
            mRlDanMuClose.visibility = View.VISIBLE
            mRlDanMu.visibility = View.GONE
        }
        mRlDanMuClose.setOnClickListener {
            mVideoPlayer.showDanMu()
            mRlDanMuClose.visibility = View.GONE
            mRlDanMu.visibility = View.VISIBLE
        }
    }

    /**
     * Public so other classes holding this activity can switch the input view back to comment
     * mode.
     */
    fun hideLeaveMessageInput() {
        mLlInput.showComment()
    }

    @SuppressLint("CheckResult")
    private fun loadDanMu(response: CourseDetailResponse, isVideo: Boolean, isPause: Boolean) {
        // Chapter id 0 is sent when the list or index has no chapter.
        WUKnowledgeRepository.getDanMuList(
            response.chapterInfo?.get(response.position)?.id ?: 0L
        )
            .subscribe(
                {
                    danMuList = it.data
                    if (isVideo) {
                        // Triggers the video view's danmaku ready callback, which was attached in
                        // the rendering-start listener.
                        mVideoPlayer.prepareDanMu()
                    } else {
                        mAudioPlayer.startDanmaku()
                        // Only the path where the shared player is already in state 3 passes true;
                        // there the ready listener is attached here, since onRenderingStart2 also
                        // attaches it.
                        if (isPause) {
                            mAudioPlayer.resumeDanmaku()
                            mAudioPlayer.setOnDanMuPreparedListener(object :
                                AudioPlayerView.DanMuPreparedListener {
                                override fun onDanMuPrepared() {
                                    danMuList?.forEach { data ->
                                        mAudioPlayer.addTimedDanmaku(
                                            data.content,
                                            data.time
                                        )
                                    }
                                }
                            })
                        }
                    }
                },
                {},
                {},
                { addDisposable(it) }
            )
    }

    @SuppressLint("CheckResult")
    private fun loadPlayAuth(
        response: CourseDetailResponse, isAutoPlay: Boolean,
        isVideo: Boolean
    ) {
        // The danmaku request and the auth request are not ordered, so danMuList may arrive before
        // or after playback is prepared.
        loadDanMu(response, isVideo, false)

        WUKnowledgeRepository.getPlayAuth(
            response.chapterInfo?.get(response.position)?.id ?: 0L, "COURSE"
        )
            .doOnSubscribe {
                showLoadingDialog()
            }
            .doFinally { hideLoadingDialog() }
            .subscribe(
                {
                    // Picks the video or the audio credentials from the same response; missing
                    // fields become null vid and auth.
                    if (isVideo) {
                        val vidAuth = VidAuth()
                        vidAuth.vid = it.data?.video?.videoId
                        vidAuth.playAuth = it.data?.video?.playAuth
                        mVideoPlayer.setAuthInfo(
                            vidAuth,
                            isAutoPlay
                        )
                    } else {
                        val vidAuth = VidAuth()
                        vidAuth.vid = it.data?.audio?.videoId
                        vidAuth.playAuth = it.data?.audio?.playAuth
                        mAudioPlayer.setVidAuth(vidAuth, isAutoPlay)
                    }
                },
                {},
                {},
                { addDisposable(it) }
            )
    }

    /**
     * 上传播放进度
     */
    @SuppressLint("CheckResult")
    private fun uploadProgress(currentTime: Int) {
        // Only runs when user info exists; a missing chapter id is passed on as null.
        if (AppHelper.getUserInfo() != null) {
            WUKnowledgeRepository.addVideoProgressWithCourse(
                courseDetail?.chapterInfo?.get(courseDetail?.position ?: 0)?.id,
                currentTime
            )
                .subscribe(
                    {},
                    {},
                    {},
                    { addDisposable(it) }
                )
        }
    }

    /**
     * 收藏或取消收藏课程
     */
    @SuppressLint("CheckResult")
    private fun toggleCollection() {
        // Sends 1 when the flag is 0 and 0 for any other value; the local flag and icon change
        // only after success.
        WUCollectionRepository.toggleCollect(
            courseDetail?.id,
            "COURSE", if (courseDetail?.isCollection == 0) 1 else 0
        )
            .doOnSubscribe { showLoadingDialog() }
            .doFinally { hideLoadingDialog() }
            .subscribe(
                {
                    if (courseDetail?.isCollection == 0) {
                        courseDetail?.isCollection = 1
                        ToastUtils.showShort("收藏成功")
                    } else {
                        courseDetail?.isCollection = 0
                        ToastUtils.showShort("取消收藏")
                    }
                    mTvNewCollect.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        if (courseDetail?.isCollection == 1) R.drawable.icon_kechen_like_sel else R.drawable.icon_kechen_like_nor,
                        0,
                        0
                    )
                },
                {},
                {},
                { addDisposable(it) }
            )
    }

    /**
     * The codes are matched exactly; codes 123, 3198 and 369 cast event.data to Int.
     */
    override fun onMessageEvent(event: MessageEvent?) {
        when (event?.code) {
            123 -> {
                courseDetail?.position = event?.data as Int
                if (ObjectUtils.isNotEmpty(courseDetail) && ObjectUtils.isNotEmpty(courseDetail?.chapterInfo)) {
                    // 123 switches chapter without autoplay and only when detail and chapters
                    // exist.
                    loadPlayAuth(courseDetail!!, false, isVideoContent)
                }
            }
            3198 -> {
                courseDetail?.position = event?.data as Int
                // 3198 also marks the chapter in the catalog and autoplays; it requires
                // courseDetail to be loaded.
                catalogFragment?.selectChapter(
                    courseDetail?.chapterInfo?.get(
                        courseDetail?.position ?: 0
                    ), courseDetail?.position ?: 0
                )
                loadPlayAuth(courseDetail!!, true, isVideoContent)
            }
            369 -> {
                // Takes the flag from the event without any request and redraws the icon.
                courseDetail?.isCollection = event?.data as Int
                mTvNewCollect.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    if (courseDetail?.isCollection == 1) R.drawable.icon_kechen_like_sel else R.drawable.icon_kechen_like_nor,
                    0,
                    0
                )
            }
            615 -> {
                // Moves to the user message tab, index 2.
                mSlidingTab.setCurrentTab(2, true)
            }
            984 -> {
                initViews()
            }
            1107 -> {
                // Lets the audio view redraw its play button from the shared player.
                mAudioPlayer.refreshPlayState()
            }
        }
    }

    override fun hasLoadManager() = true

    override fun onBackClick() {
        // The active player gets the back press first, for example to leave full screen; the
        // activity closes only when the player returns false.
        if (isVideoContent) {
            if (!mVideoPlayer.handleBackPressed()) {
                super.onBackClick()
            }
        } else {
            if (!mAudioPlayer.exitFullScreen()) {
                super.onBackClick()
            }
        }
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        // Only video is paused here; audio keeps playing in the background. Progress is uploaded
        // when the state is 3 or 6.
        if (isVideoContent) {
            if (mVideoPlayer.playerState == 3) {
                uploadProgress(mVideoPlayer.currentPosition.toInt())
            } else if (mVideoPlayer.playerState == 6) {
                uploadProgress(mVideoPlayer.currentPosition.toInt())
            }
            mVideoPlayer.pause()
        }
    }

    private fun savePlayingState() {
        // Snapshot of the detail with its current position, the shared player's duration and
        // position, and the ids, saved through AppHelper.
        PlayingCourseData().apply {
            courseDetailResponse = courseDetail
            playingAudioDuration = AudioPlayer.getInstance().duration
            playingAudioPos = AudioPlayer.getInstance().currentPosition
            playingCourseId = courseDetail?.id ?: 0L
            playingChapterId = courseDetail?.chapterInfo?.get(courseDetail?.position ?: 0)?.id ?: 0L
            shouldShow = true
            AppHelper.savePlayingCourse(this)
        }
        // Posted after saving, so receivers can read the saved playing course.
        EventBus.getDefault().post(MessageEvent(246))
    }

    override fun onDestroy() {
        // The video player is destroyed, but the shared audio player is only unlinked and keeps
        // running.
        if (isVideoContent) {
            mVideoPlayer.onDestroy()
        } else {
            AudioPlayer.getInstance().removeOnAudioPlayChangeListener(this)
        }
        // Disposed before posting, so progress is final when event 2460 sends it with stageId.
        learnTimer?.dispose()
        if (fromLearnPlan) {
            EventBus.getDefault().post(Event(2460, TaskEvent(stageId, progress)))
        }
        super.onDestroy()
    }

    override fun onInfo2(infoBean: InfoBean?) {
    }

    override fun onError2(errorInfo: ErrorInfo?) {
    }

    override fun onTrackChangedSuccess(trackInfo: TrackInfo?) {
    }

    override fun onTrackChangedFail(trackInfo: TrackInfo?, errorInfo: ErrorInfo?) {
    }

    override fun onStateChanged2(state: Int) {
        // Forwards the shared player's state so the audio view's play button matches it.
        mAudioPlayer.setPlayerBtnState(state)
    }

    override fun onLoadingProgress2(percent: Int, netSpeed: Float) {
    }

    override fun onPrepared2() {
        // The same seek rule as the video prepared listener; the start path uploads progress 0
        // first.
        if (matchesHistoryChapter && latestResponse?.courseChapterId ==
            courseDetail?.chapterInfo?.get(courseDetail?.position ?: 0)?.id
        ) {
            AudioPlayer.getInstance().seekTo((latestResponse?.courseHistoryDuration?.toLong() ?: 0L))
        } else {
            uploadProgress(0)
            AudioPlayer.getInstance().start()
        }
        // Runs in both branches: the playing course is saved and the service gets the toggle
        // action.
        savePlayingState()
        AppHelper.startAudioService("com.rallevel.knowledge.ACTION.TOGGLE")
    }

    override fun onLoadingEnd2() {
    }

    /**
     * Mirrors the video rendering listener: danmaku is added once the audio view reports it is
     * ready.
     */
    override fun onRenderingStart2() {
        mRlDanMu.visibility = View.VISIBLE
        mAudioPlayer.setOnDanMuPreparedListener(object :
            AudioPlayerView.DanMuPreparedListener {
            override fun onDanMuPrepared() {
                for (data in danMuList ?: listOf()) {
                    mAudioPlayer.addTimedDanmaku(
                        data.content,
                        data.time
                    )
                }
            }
        })
    }

    override fun onCompletion2() {
    }

    override fun onSeekComplete2() {
    }

    override fun onLoadingBegin2() {
    }
}
