/*
 * Shows the URL from the "web_url" extra in an AgentWeb view, mirrors each page title into the
 * title bar, and exposes JsInterface as "android" with itself as the activity, so share calls work
 * here. Pinch zoom is on without on-screen controls, and the user agent gets device, package and
 * version tags. With "from_exam_result" set, each finished page load posts event 2583 on the
 * default EventBus; event 984 closes the activity.
 */
package com.rallevel.knowledge.feature.web

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.library.event.MessageEvent
import org.greenrobot.eventbus.EventBus

class WebViewActivity : WUBaseActivity() {
    private var url: String? = null
    private var agentWeb: AgentWeb? = null
    private var fromExamResult: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initViews(bundle: Bundle?) {
        url = intent.extras.getString("web_url")
        // "from_exam_result" defaults to false when the extra is absent.
        fromExamResult = intent.extras.getBoolean("from_exam_result", false)
        val parentLayout = findViewById<LinearLayout>(R.id.mLlWebParent)
        var layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(parentLayout, layoutParams)
            .useDefaultIndicator(ColorUtils.getColor(R.color.main_txt_red_color), 2)
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    titleView?.setCenterText(title)
                }
            })
            .setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // onPageFinished fires for every page loaded in this view, so later
                    // navigations post the event again.
                    if (fromExamResult) {
                        EventBus.getDefault().post(MessageEvent(2583))
                    }
                }
            })
            .createAgentWeb()
            .ready()
            .go(url)

        val webSettings: WebSettings? = agentWeb?.webCreator?.webView?.settings
        var userAgent = webSettings?.userAgentString
        // Zoom needs both setSupportZoom and builtInZoomControls; displayZoomControls false hides
        // the on-screen buttons while pinch still works.
        webSettings?.setSupportZoom(true)
        webSettings?.builtInZoomControls = true
        webSettings?.useWideViewPort = true
        webSettings?.displayZoomControls = false
        // Tags are appended with no separator after the existing agent string.
        userAgent += "deviceType:android;app:knowledge" +
                ";buildId:" + application.packageName +
                ";version:" + AppUtils.getAppVersionName()
        agentWeb?.webCreator?.webView?.settings?.userAgentString = userAgent
        agentWeb?.jsInterfaceHolder?.addJavaObject("android", JsInterface(this, agentWeb))
        // Static setting that applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false)
    }

    override fun initData() {
    }

    override fun onResume() {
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

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Only code 984 is handled here; other codes get just the base handling.
        when (event?.code) {
            984 -> finish()
        }
    }
}
