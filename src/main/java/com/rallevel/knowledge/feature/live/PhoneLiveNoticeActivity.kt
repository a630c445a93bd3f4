/*
 * Shows the notice page for one live session before the viewer enters it. The session id comes
 * from the launching intent, and loadLiveData fetches the session through LiveApi. updateViews
 * then fills in the cover, title, status and start time, loads the HTML description into an
 * embedded web view, and runs a countdown measured against the server's timestamp. Calls run
 * initData, then initViews, then loadLiveData, then updateViews, and certain message events rerun
 * the load. The buttons are wired one way when userType is 1 or the session has ended, and another
 * way otherwise. The web view and the timer are released in onDestroy.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.just.agentweb.AgentWeb
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.feature.web.JSData
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.dialog.ReserveDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.player.utils.DurationFormatter

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_phone_live_notice.*

import org.jetbrains.anko.startActivity
import org.jsoup.Jsoup

class PhoneLiveNoticeActivity : WUBaseActivity() {

    /**
     * Data from the last successful load, read by every view and click handler; it stays null
     * until then, and becomes null again after a load that returns no data.
     */
    private var livePlayResponse: LivePlayResponse? = null

    /**
     * Set only in initData, where a missing extra becomes 0; the `!!` uses in the reserve dialogs
     * depend on initData having run first.
     */
    private var liveId: Long? = null

    private var agentWeb: AgentWeb? = null

    /**
     * Server time taken from the same response, used instead of the device clock to decide whether
     * the start is still ahead and how long to count down.
     */
    private var serverTime: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_live_notice
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun initData(bundle: Bundle?) {

        liveId = intent.getLongExtra("live_id", 0)

        BarUtils.setStatusBarColor(this, 0)

        mIvBack.setPadding(SizeUtils.dp2px(9f), SizeUtils.dp2px(27f), 0, 0)
        mIvBack.setOnClickListener { finish() }
    }

    override fun initViews() {
        // The first load passes false, so it shows page-level loading and error states instead of
        // a dialog.
        loadLiveData(false)
    }

    private var countDownTimer: CountDownTimer? = null

    @SuppressLint("CheckResult")
    private fun loadLiveData(showDialog: Boolean) {
        LiveApi.queryLivePlay(liveId)
                .doOnSubscribe(Consumer<Disposable> {
                    if (showDialog) {
                        showDefaultLoading()
                    } else {
                        showLoading()
                    }
                }).doFinally(Action {
                    if (showDialog)
                        hideLoading()
                })
                .subscribe(Consumer<BaseResponse<LivePlayResponse>> {
                    livePlayResponse = it.data
                    serverTime = it.timestamp
                    if (livePlayResponse != null) {
                        showContent()
                        updateViews()
                    } else {
                        showEmpty()
                    }
                }, Consumer<Throwable> {
                    if(!showDialog) {
                        showError()
                    }
                }, Action { }, Consumer<Disposable> {
                    // The subscription is handed to the base activity through addDisposable
                    // instead of being kept here.
                    addDisposable(it)
                })
    }

    /**
     * Rebuilds the whole page from livePlayResponse, so it can run again after each reload.
     */
    @SuppressLint("CheckResult")
    private fun updateViews() {
        //直播封面
        AppHelper.loadImageWithLogo2(mIvCover, livePlayResponse?.logoFileUrl)
        //直播标题
        mTvLiveTitle.text = livePlayResponse?.title

        //status: 1 已结束, 2 未开始, 3 直播中
        if (livePlayResponse?.status == 3) {
            mTvLiveStatus.text = "直播中"
            mTvLiveStatus.setTextColor(ContextCompat.getColor(this, R.color.main_txt_red_color))
        }else{
            // Any status other than 3 or 1, including null, falls through to the not-started text.
            mTvLiveStatus.text = if (livePlayResponse?.status == 1) "已结束" else "未开始"
            mTvLiveStatus.setTextColor(ContextCompat.getColor(this, R.color.main_txt_black_color))
        }

        //直播时间
        mTvLiveTime.text = TimeUtils.millis2String(livePlayResponse?.start ?: 0)

        // The old web view is destroyed and removed first, so a reload does not stack a second web
        // view inside mLlWebParent.
        agentWeb?.let {
            it.webLifeCycle?.onDestroy()
            mLlWebParent.removeView(it.webCreator?.webParentLayout)
        }
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLlWebParent, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ColorUtils.getColor(R.color.main_txt_red_color),2)
                .createAgentWeb()
                .ready()
                .go(null)

        // A null or empty description still goes through fitImagesToWidth as an empty string, so
        // the web view always gets a parsed HTML document.
        agentWeb?.urlLoader?.loadDataWithBaseURL(null,
                fitImagesToWidth(if (ObjectUtils.isNotEmpty(livePlayResponse?.description)) livePlayResponse?.description
                        else ""), "text/html", "utf-8", null)
        agentWeb?.webCreator?.webView?.overScrollMode = View.OVER_SCROLL_NEVER
        // The countdown runs only for status 2 while the start is still ahead of server time. For
        // example, start 1,000,000 and serverTime 940,000 give a 60,000 ms timer that ticks every
        // 100 ms; in every other case the block stays hidden.
        if (livePlayResponse?.status == 2 && serverTime < (livePlayResponse?.start
                        ?: 0)) {
            mLlCountDown.visibility = View.VISIBLE
            // Cancels any timer left from an earlier load, so two timers never write to the same
            // labels.
            cancelCountDown()
            countDownTimer = object : CountDownTimer((livePlayResponse?.start
                    ?: 0) - serverTime, 100) {
                override fun onFinish() {
                    mLlCountDown.visibility = View.GONE
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The labels expect four colon-separated fields in the order days, hours,
                    // minutes, seconds; any other field count leaves the previous text in place.
                    val timeData = DurationFormatter.formatDuration(millisUntilFinished).split(":")
                    if (timeData.size == 4) {
                        mTvDays.text = timeData[0] + "天"
                        mTvHours.text = timeData[1] + "时"
                        mTvMinutes.text = timeData[2] + "分"
                        mTvSeconds.text = timeData[3] + "秒"
                    }
                }
            }
            countDownTimer?.start()
        } else {
            mLlCountDown.visibility = View.GONE
        }

        if (livePlayResponse?.userType == 1 || livePlayResponse?.status == 1){
            // The reservation row is shown only when a reservation exists, and tapping it opens
            // that reservation in the dialog.
            mRlReserveInfo.visibility = if (livePlayResponse?.liveReservation == null) View.GONE else View.VISIBLE
            mRlReserveInfo.setOnClickListener {
                ReserveDialog(this, liveId!!, livePlayResponse?.liveReservation).show()
            }

            // The reserve-now text appears only when payType is 0, isReserve is 1 and no
            // reservation exists yet; every other combination shows the enter text.
            mTvEnterLive.text = if (livePlayResponse?.payType == 0)
                (if (livePlayResponse?.isReserve == 1) (if(livePlayResponse?.liveReservation == null) "立即预约" else "进入直播间") else "进入直播间")
            else
                "进入直播间"

            mTvLookAll.visibility = if (ObjectUtils.isNotEmpty(livePlayResponse?.liveNoticeH5Url)) View.VISIBLE else View.GONE
            // These two visibilities use the same test, so exactly one of the buy and enter
            // buttons is shown.
            mTvSingleBuy.visibility = if (livePlayResponse?.payType == 1 && livePlayResponse?.isPay == 0) View.VISIBLE else View.GONE
            mTvEnterLive.visibility = if (livePlayResponse?.payType == 1 && livePlayResponse?.isPay == 0) View.GONE else View.VISIBLE
            // Amounts are divided by 100 before display, so amount 1990 shows as 19.9. A null
            // purchaseAmount is not 0.0, so it takes the else branch and shows a price of 0 with
            // the struck-through full amount.
            if (livePlayResponse?.purchaseAmount == 0.0) {
                mTvSingleBuy.text = SpanUtils.with(mTvSingleBuy)
                        .append("单课购买 ").setFontSize(14, true)
                        .append("${AppHelper.trimTrailingZeros(((livePlayResponse?.amount ?: 0.0) / 100).toString())}元")
                        .setFontSize(18, true)
                        .create()
            } else {
                mTvSingleBuy.text = SpanUtils.with(mTvSingleBuy)
                        .append("单课购买 ").setFontSize(14, true)
                        .append("${AppHelper.trimTrailingZeros(((livePlayResponse?.purchaseAmount ?: 0.0) / 100).toString())}元/")
                        .setFontSize(18, true)
                        .append("${AppHelper.trimTrailingZeros(((livePlayResponse?.amount ?: 0.0) / 100).toString())}元")
                        .setFontSize(14, true)
                        .setStrikethrough()
                        .create()
            }

            // throttleFirst keeps only the first tap in each one-second window, so a double tap
            // does not open two screens.
            com.jakewharton.rxbinding2.view.RxView.clicks(mTvEnterLive).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                // This repeats the label test above, so the action always matches the text shown.
                if (livePlayResponse?.payType == 0 &&
                        livePlayResponse?.isReserve == 1 &&
                        livePlayResponse?.liveReservation == null) {
                    ReserveDialog(this, liveId!!, null).show()
                } else {
                    startActivity<PhoneLivePlayActivity>("live_id" to livePlayResponse?.liveId, "live_file_url" to livePlayResponse?.logoFileUrl)
                }
            })

            com.jakewharton.rxbinding2.view.RxView.clicks(mTvLookAll).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                startActivity<WebViewActivity>("web_url" to livePlayResponse?.liveNoticeH5Url)
            })

            com.jakewharton.rxbinding2.view.RxView.clicks(mTvSingleBuy).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                // The code passed to JSData is "21" for an ended session and "20" otherwise.
                val data = JSData(false, "", livePlayResponse?.liveId ?: 0L, "", "", "", "",
                        if (livePlayResponse != null && livePlayResponse?.status == 1) "21" else "20", "")
                startActivity<ConfirmPayLiveActivity>("js_data" to data)
            })

        } else{
            // In this branch, the look-all button is reused as a start-broadcast button, and the
            // buy button stays hidden.
            mTvLookAll.visibility = View.VISIBLE
            mTvLookAll.text = "开始直播"
            mTvSingleBuy.visibility = View.GONE
            mTvEnterLive.visibility = View.VISIBLE
            mTvEnterLive.text = "进入直播"

            com.jakewharton.rxbinding2.view.RxView.clicks(mTvLookAll).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                // Camera and microphone must both be granted; the rationale callback always asks
                // again, and a denial only shows a toast.
                PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.MICROPHONE)
                        .rationale(object : PermissionUtils.OnRationaleListener {
                            override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                                //再次发起权限请求
                                shouldRequest.again(true)
                            }
                        })
                        .callback(object : PermissionUtils.SimpleCallback {
                            override fun onGranted() {
                                // The full response object is passed to the push screen, not just
                                // the id.
                                startActivity<LivePushActivity>("live_details" to livePlayResponse)
                            }

                            override fun onDenied() {
                                ToastUtils.showShort("请打开相机和麦克风权限")
                            }
                        }).request()
            })

            com.jakewharton.rxbinding2.view.RxView.clicks(mTvEnterLive).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                startActivity<PhoneLivePlayActivity>("live_id" to livePlayResponse?.liveId, "live_file_url" to livePlayResponse?.logoFileUrl)
            })
        }


    }

    /**
     * Setting the field to null after cancelling lets updateViews and onDestroy call this more
     * than once.
     */
    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onMessageEvent(messageEvent: MessageEvent?) {
        super.onMessageEvent(messageEvent)
        //收到这些事件时刷新直播数据
        if (messageEvent?.code == 984
                || messageEvent?.code == 1845
                || messageEvent?.code == 1599
                || messageEvent?.code == 3321)
            loadLiveData(true)
    }

    /**
     * Parses the HTML with Jsoup and sets width 100% and height auto on every img, so images scale
     * to the web view's width; the returned string is the whole document, including the html and
     * body wrapper Jsoup adds.
     */
    private fun fitImagesToWidth(content: String?): String {
        val document = Jsoup.parse(content)
        document.select("img").forEach {
            it.attr("width", "100%")
            it.attr("height", "auto")
        }
        return document.toString()
    }

    override fun onResume() {
        // The web view's lifecycle is forwarded before super in both onResume and onPause.
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The timer is cancelled first, so onTick and onFinish cannot touch views after the
        // activity is destroyed.
        cancelCountDown()
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun disposeAll(): Boolean {
        return false
    }
}
