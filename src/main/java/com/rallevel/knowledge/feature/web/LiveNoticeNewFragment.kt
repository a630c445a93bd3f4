/*
 * Hosts a fixed live-notice page in an AgentWeb view placed in mLlWebParent and exposes
 * JsInterface to it under the name "android". initData builds the web view with no URL and tags
 * the user agent. initView then loads liveUrl, which only has an effect if agentWeb already
 * exists, since a null agentWeb makes that call do nothing. AgentWeb lifecycle calls run before
 * the superclass ones.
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
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.library.base.app.BaseApplication

class LiveNoticeNewFragment : WUBaseFragment() {
    private var agentWeb: AgentWeb? = null
    private var liveUrl = "https://knowledge-test.example/h5/live"

    override fun initView() {
        agentWeb?.urlLoader?.loadUrl(liveUrl)
    }

    override fun initData(bundle: Bundle?) {
        val parentLayout = view?.findViewById<LinearLayout>(R.id.mLlWebParent)
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(parentLayout, layoutParams)
            .useDefaultIndicator(ColorUtils.getColor(R.color.main_txt_red_color), 2)
            .createAgentWeb()
            .ready()
            .go(null)

        val webSettings: WebSettings? = agentWeb?.webCreator?.webView?.settings
        var userAgent = webSettings?.userAgentString
        // Appends device, package and version tags straight onto the existing user agent with no
        // separating character.
        userAgent += "deviceType:android;app:knowledge" +
                ";buildId:" + BaseApplication.getInstance().packageName +
                ";version:" + AppUtils.getAppVersionName()
        agentWeb?.webCreator?.webView?.settings?.userAgentString = userAgent
        // No activity is passed, so the two share methods return early here; calls that use
        // agentWeb or the top activity still work.
        agentWeb?.jsInterfaceHolder?.addJavaObject("android", JsInterface(null, agentWeb))
        // This switch is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initLazyView() {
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

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
