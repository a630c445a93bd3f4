/*
 * Fragment that shows a live session's HTML description in an embedded AgentWeb view, with
 * purchase and notice buttons below it. The LivePlayResponse arrives through the arguments Bundle
 * built by newInstance. initData reads it and loads the description once, while updateViews sets
 * button visibility, price text and click handlers from the same field. setLiveDetail swaps the
 * response and reruns updateViews, so buttons and prices refresh but the loaded HTML is left as
 * is. The fragment's resume, pause and destroy callbacks are forwarded to the web view.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ObjectUtils
import com.just.agentweb.AgentWeb
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.knowledge.feature.live.ConfirmPayLiveActivity
import com.rallevel.knowledge.feature.web.JSData
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.knowledge.util.AppHelper
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_live_intro.*
import org.jetbrains.anko.startActivity
import org.jsoup.Jsoup
import java.util.concurrent.TimeUnit

/**
 * @desc 直播详情介绍
 */
class LiveIntroFragment : WUBaseFragment() {

    // 直播信息
    private var liveDetail: LivePlayResponse? = null

    private var agentWeb: AgentWeb? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_intro
    }

    override fun initData(bundle: Bundle?) {
        // A missing or differently typed value gives null here; later reads all use safe calls, so
        // a null response hides the bottom bar and shows zero prices.
        liveDetail = arguments?.getSerializable("live_details") as? LivePlayResponse
        agentWeb = AgentWeb.with(this)//传入Fragment
                .setAgentWebParent(mLlWebParent, LinearLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件
                .useDefaultIndicator(ColorUtils.getColor(R.color.main_txt_red_color), 2)// 使用默认进度条
                .createAgentWeb()
                .ready()
                .go(null)
        // A null or empty description is replaced by an empty string, so the web view loads an
        // empty document; no base URL is given, so relative links in the description have nothing
        // to resolve against.
        agentWeb?.urlLoader
                ?.loadDataWithBaseURL(null, adaptImageHtml(if (ObjectUtils.isNotEmpty(liveDetail?.description)) liveDetail?.description else ""),
                        "text/html", "utf-8", null)
        agentWeb?.webCreator?.webView?.overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun initListeners() {

    }

    @SuppressLint("CheckResult")
    override fun updateViews() {
        // With no notice URL, the bar appears only when payType is 1 and isPay is 0, and "look
        // all" is hidden; with a URL, the bar and "look all" are always shown and only the
        // single-buy button depends on that pair.
        if (!ObjectUtils.isNotEmpty(liveDetail?.liveNoticeH5Url)) {
            mLlBottomBtn.visibility = if (liveDetail?.payType == 1 && liveDetail?.isPay == 0) View.VISIBLE else View.GONE
            mTvLookAll.visibility = View.GONE
        } else {
            mLlBottomBtn.visibility = View.VISIBLE
            mTvLookAll.visibility = View.VISIBLE
            mTvSingleBuy.visibility = if (liveDetail?.payType == 1 && liveDetail?.isPay == 0) View.VISIBLE else View.GONE
        }

        // Prices are divided by 100 before formatting, e.g. an amount of 1990.0 becomes 19.9. A
        // zero purchaseAmount shows amount alone; any other value, including null, shows
        // purchaseAmount followed by amount struck through, with null falling back to 0.0.
        if (liveDetail?.purchaseAmount == 0.0) {
            mTvSingleBuy.text = SpanUtils.with(mTvSingleBuy)
                    .append("单课购买 ").setFontSize(14, true)
                    .append("""${AppHelper.trimTrailingZeros(((liveDetail?.amount ?: 0.0) / 100).toString())}元""").setFontSize(18, true)
                    .create()
        } else {
            mTvSingleBuy.text = SpanUtils.with(mTvSingleBuy)
                    .append("单课购买 ").setFontSize(14, true)
                    .append("""${AppHelper.trimTrailingZeros(((liveDetail?.purchaseAmount ?: 0.0) / 100).toString())}元/""").setFontSize(18, true)
                    .append("""${AppHelper.trimTrailingZeros(((liveDetail?.amount ?: 0.0) / 100).toString())}元""").setFontSize(14, true).setStrikethrough().create()
        }

        // throttleFirst drops taps within one second of the last accepted one, so a quick double
        // tap opens the page once.
        com.jakewharton.rxbinding2.view.RxView.clicks(mTvLookAll).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer<Any> {
            _mActivity.startActivity<WebViewActivity>("web_url" to liveDetail?.liveNoticeH5Url)
        })
        com.jakewharton.rxbinding2.view.RxView.clicks(mTvSingleBuy).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer<Any> {
            // A status of 1 maps to "21" and any other value or null to "20"; besides the leading
            // false, that string and liveId (0 when missing) are the only non-empty values passed
            // in JSData.
            val status: Int = if (liveDetail?.status == 1) 21 else 20
            _mActivity.startActivity<ConfirmPayLiveActivity>("js_data" to JSData(false, "", liveDetail?.liveId ?: 0, "", "", "", "", status.toString(), ""))
        })
    }

    /**
     * 更新直播详情
     */
    fun setLiveDetail(detail: LivePlayResponse?) {
        liveDetail = detail
        updateViews()
    }

    /**
     * 图片自适应
     */
    private fun adaptImageHtml(html: String?): String {
        // Jsoup wraps the fragment in a full html/head/body document, and toString returns that
        // whole document.
        val parse = Jsoup.parse(html)
        val h5Content = parse.select("img")
        h5Content.forEach {
            // Every img is stretched to the web view's width with proportional height.
            it.attr("width", "100%").attr("height", "auto")
        }
        return parse.toString()
    }

    override fun onResume() {
        // The web view is notified before the fragment's own super call in each forwarded
        // lifecycle method.
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The argument key must match the one initData reads, or liveDetail stays null.
         */
        fun newInstance(response: LivePlayResponse?): LiveIntroFragment {
            val fragment = LiveIntroFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("live_details", response)
            }
            return fragment
        }
    }
}
