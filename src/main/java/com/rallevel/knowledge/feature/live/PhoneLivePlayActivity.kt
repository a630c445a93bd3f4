/*
 * Shows one live session: it reads the live id and file URL from the intent, fetches play details
 * through LiveApi, and builds a two-page ViewPager that opens on the PhoneLiveFragment page.
 * Depending on the returned status, it also creates an AliPlayer that streams authRtmpPlayUrl onto
 * mSurfaceView and passes the same player to that fragment. Later steps are driven by message
 * event codes: one reloads the details silently, one starts or re-prepares playback, and two show
 * the blurred background (one of them also shows a tip dialog). The player is rebuilt on each
 * initPlayer call and is stopped and released in onDestroy.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.aliyun.utils.VcPlayerLog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.knowledge.widget.dialog.CustomDialog
import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.activity_phone_live_activity.*

class PhoneLivePlayActivity : WUBaseActivity() {
    private val tag: String = PhoneLivePlayActivity::class.java.simpleName
    private var phoneLiveFragment: PhoneLiveFragment? = null
    // Holds the pages handed to FragmentAdapter; initFragments clears it before refilling, so a
    // reload replaces the two pages instead of adding more.
    private val fragments = ArrayList<Fragment>()

    // Comes from the "live_id" extra and is passed to LiveApi and, as a string, to
    // PhoneLiveFragment.
    private var liveId: Long? = null


    // Filled from pdfImageList on each load, with a null url stored as an empty string so
    // positions still line up with the list.
    private val pptUrls = arrayListOf<String>()

    private var playUrl: String? = null
    private var liveFileUrl: String? = null

    private var fragmentAdapter: FragmentAdapter? = null

    private var aliPlayer: AliPlayer? = null //播放器

    // Cached from the response, or 0 when it has none, then handed to the fragment in
    // initFragments.
    private var questionNum = 0
    private var thumbsUpCount = 0

    private var livePlayResponse: LivePlayResponse? = null

    private var tipDialog: CustomDialog? = null

    // Starts at 1 and falls back to 1 when the response has none; forwarded to the fragment
    // through setPushStatus.
    private var userType = 1

    override fun getLayoutId(): Int = R.layout.activity_phone_live_activity

    override fun initData(savedInstanceState: Bundle?) {
        // getLongExtra returns 0 when the extra is missing, so liveId is never null after this
        // line.
        liveId = intent.getLongExtra("live_id", 0)
        liveFileUrl = intent.getStringExtra("live_file_url")
        BarUtils.setStatusBarColor(this, 0)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Blurred background shown behind the video; the player's prepared callback hides it, and
        // errors or events show it again.
        mIvBg.setImageBitmap(ImageUtils.fastBlur(ImageUtils.getBitmap(R.drawable.bg_live_default), 0.1f, 5f))

    }

    override fun startLoad() {
        loadData(true)
    }


    override fun onResume() {
        super.onResume()
    }

    @SuppressLint("CheckResult")
    private fun loadData(showLoading: Boolean = true) {
        // The loading dialog appears only when showLoading is true, and doFinally hides it on
        // success or error; the error and completion callbacks are empty, so a failed request
        // leaves the screen unchanged.
        LiveApi.queryLivePlay(liveId)
                .doOnSubscribe { if (showLoading) showDefaultLoading() }
                .doFinally(Action { if (showLoading) hideLoading() })
                .subscribe({
                    // With empty data nothing below runs, and the state from the previous load
                    // stays in place.
                    if (ObjectUtils.isNotEmpty(it.data)) {
                        livePlayResponse = it.data

                        questionNum = livePlayResponse?.questionNum ?: 0
                        thumbsUpCount = livePlayResponse?.thumbsUpCount ?: 0
                        playUrl = livePlayResponse?.authRtmpPlayUrl
                        userType = livePlayResponse?.userType ?: 1
                        // Cleared first so that a repeated load replaces the list rather than
                        // appending to it.
                        pptUrls.clear()
                        if (ObjectUtils.isNotEmpty(livePlayResponse?.pdfImageList)) {
                            livePlayResponse?.pdfImageList?.forEach {
                                pptUrls.add(it.url ?: "")
                            }
                        }

                        // Statuses 1 and 2 only build the pages, and 3 also starts the player; any
                        // other value, or null, builds nothing. For example, with status 2 the
                        // pages appear now and the player is created later by event 1599.
                        when (livePlayResponse?.status) {
                            1 -> {
                                initFragments()
                            }
                            2 -> {
                                initFragments()
                            }
                            3 -> {
                                initFragments()
                                initPlayer()
                            }
                        }
                    }
                }, {}, {}, {
                    addDisposable(it)
                })
    }


    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Codes not listed here get only the base class handling.
        when (event?.code) {
            984 -> {
                // Reloads without the loading dialog, which rebuilds the pages and, for status 3,
                // the player.
                loadData(false)
            }
            1599 -> {
                // For status 2 a new player is built; for status 3 the existing player is reused,
                // the tip is closed and the same URL is prepared again, and auto-play starts it
                // once it is ready.
                when (livePlayResponse?.status) {
                    2 -> {
                        initPlayer()
                    }
                    3 -> {
                        tipDialog?.dismiss()
                        val urlSource = UrlSource()
                        urlSource.uri = playUrl
                        aliPlayer?.setDataSource(urlSource)
                        aliPlayer?.prepare()
                    }
                }
            }
            1845 -> {
                // Both codes reveal the background; 1722 also shows the tip.
                mIvBg.visibility = View.VISIBLE
            }
            1722 -> {
                mIvBg.visibility = View.VISIBLE
                showTip()
            }
        }
    }

    private fun initFragments() {
        // Paging stays locked until the player's prepared callback unlocks it, so without a
        // running player the user stays on the fragment page.
        mViewPager.setScroll(false)
        phoneLiveFragment = PhoneLiveFragment.newInstance(liveId.toString())
        phoneLiveFragment?.setLiveDetails(livePlayResponse)
        phoneLiveFragment?.setQuestionNum(questionNum)
        phoneLiveFragment?.setPraiseNum(thumbsUpCount)
        phoneLiveFragment?.setPushStatus(userType)

        fragments.clear()
        // Page 0 is the full-screen fragment and page 1 is phoneLiveFragment; currentItem = 1
        // opens on the latter.
        fragments.add(LivePushFullScreenFragment.newInstance())
        fragments.add(phoneLiveFragment ?: return)
        fragmentAdapter = FragmentAdapter(supportFragmentManager, fragments)
        mViewPager.adapter = fragmentAdapter
        mViewPager.currentItem = 1
    }

    // Returns the field itself, so callers see the list change when a later load refills it.
    fun getPptUrls() = pptUrls

    /**
     * 初始化阿里云播放器
     */
    private fun initPlayer() {
        mSurfaceView.visibility = View.VISIBLE
        // The previous player is stopped and released first, so repeated calls from reloads or
        // events don't leave two players running.
        aliPlayer?.stop()
        aliPlayer?.release()
        aliPlayer = AliPlayerFactory.createAliPlayer(this)
        // With auto-play on, prepare() alone starts playback.
        aliPlayer?.setAutoPlay(true)
        aliPlayer?.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL)

        //准备成功监听
        aliPlayer?.setOnPreparedListener {
            LogUtils.d(tag, "OnPreparedListener")
            mIvBg.visibility = View.GONE
            // Swiping to the full-screen page is enabled only once the stream is ready.
            mViewPager.setScroll(true)
        }

        //首帧显示监听
        aliPlayer?.setOnRenderingStartListener {
            LogUtils.d(tag, "OnRenderingStart")
        }

        //错误监听
        aliPlayer?.setOnErrorListener { errorInfo ->
            LogUtils.d(tag, "OnError---errorCode=" + errorInfo.code.value + "---extra=" + errorInfo.extra + "---errorMsg=" + errorInfo.msg)
            // On error the background and tip are shown; no retry happens here, and playback
            // resumes only when event 1599 arrives.
            mIvBg.visibility = View.VISIBLE
            showTip()
        }

        //缓冲状态监听
        aliPlayer?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                LogUtils.d(tag, "onLoadingBegin")
            }

            override fun onLoadingProgress(percent: Int, netSpeed: Float) {
                LogUtils.d(tag, "onLoadingProgress=" + percent)
            }

            override fun onLoadingEnd() {
                LogUtils.d(tag, "onLoadingEnd")
            }

        })

        //状态改变
        aliPlayer?.setOnStateChangedListener {
            LogUtils.d(tag, "onStateChanged===" + it)
        }

        //视频播放完成
        aliPlayer?.setOnCompletionListener {
            LogUtils.d(tag, "OnCompletion")
        }

        //surface回调
        mSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                VcPlayerLog.d(tag, " surfaceDestroyed = surfaceHolder = " + surfaceHolder)
                // The display is detached while the surface is gone and attached again in
                // surfaceCreated, where redraw repaints the current frame.
                aliPlayer?.setDisplay(null)
            }

            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                VcPlayerLog.d(tag, " surfaceCreated = surfaceHolder = " + surfaceHolder)
                aliPlayer?.setDisplay(surfaceHolder)
                aliPlayer?.redraw()
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
                VcPlayerLog.d(tag, " surfaceChanged surfaceHolder = " + surfaceHolder + " ,  width = " + width + " , height = " + height)
                aliPlayer?.redraw()
            }

        })

        //设置播放URL
        val urlSource = UrlSource()
        urlSource.uri = playUrl
        // The source must be set before prepare().
        aliPlayer?.setDataSource(urlSource)
        //开启播放
        aliPlayer?.prepare()
        //将播放器传送给fragment
        phoneLiveFragment?.setPlayer(aliPlayer)
    }

    private fun showTip() {
        // The dialog is created once and reused; the isShowing check stops a second show when an
        // error and an event both call this.
        if (tipDialog == null) {
            tipDialog = CustomDialog(this)
                    .setTexts("温馨提示", "讲师正坐火箭赶来，请稍后！！", "确定", "")
        }
        if (tipDialog?.isShowing == false) tipDialog?.show()
    }

    override fun disposeAll(): Boolean = false

    // getItem indexes the list it was given directly, and getCount follows that list's size.
    inner class FragmentAdapter(fm: FragmentManager, private var fragmentList: List<Fragment>)
        : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = fragmentList[position]

        override fun getCount(): Int = fragmentList.size
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop, then release, so that the player is freed when the screen goes away.
        aliPlayer?.stop()
        aliPlayer?.release()
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
    }
}
