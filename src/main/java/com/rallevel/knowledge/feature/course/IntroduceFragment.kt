/*
 * Shows a course's introduction HTML in an AgentWeb view placed in mLlWebParent. newInstance
 * stores the text in the arguments and initData reads it back. It then rewrites img tags to fit
 * the screen width and loads the result as inline data rather than a URL. Resume, pause and
 * destroy are passed on to the web view's lifecycle.
 */
package com.rallevel.knowledge.feature.course

import android.os.Bundle
import android.widget.LinearLayout
import com.blankj.utilcode.util.ColorUtils
import com.just.agentweb.AgentWeb
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import kotlinx.android.synthetic.main.fragment_introduce.*
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * 课程介绍
 */
class IntroduceFragment : WUBaseFragment() {

    private var agentWeb: AgentWeb? = null
    private var courseIntro: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_introduce

    companion object {
        /**
         * The intro may be null; it is stored under "course_intro".
         */
        fun newInstance(intro: String?): IntroduceFragment {
            val fragment = IntroduceFragment()
            val bundle = Bundle()
            bundle.putString("course_intro", intro)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Bundle.getString returns "" when the key is missing or holds null, so a null intro
        // becomes an empty page.
        courseIntro = arguments?.getString("course_intro", "");
        // -1 is MATCH_PARENT for both sizes. go(null) opens no URL, so the page content comes only
        // from the data load that follows.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLlWebParent, LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(ColorUtils.getColor(R.color.main_txt_red_color), 2)
                .createAgentWeb()
                .ready()
                .go(null)
        /** 设置webview加载html文本 */
        agentWeb?.urlLoader?.loadDataWithBaseURL(null, fitImagesToWidth(courseIntro), "text/html", "utf-8", null);
    }

    /**
     * 让 Html 页面上的图片适配手机屏幕宽度
     */
    private fun fitImagesToWidth(html: String?): String {
        // Jsoup wraps the fragment in html, head and body tags, so a full document is returned.
        val document: Document = Jsoup.parse(html)
        val elements = document.select("img")
        // Any width or height already on each image is replaced.
        for (element in elements) {
            element
                    .attr("width", "100%")
                    .attr("height", "auto")
        }
        return document.toString()
    }

    override fun initView() {

    }

    override fun initLazyView() {

    }

    /**
     * The web view is resumed before the fragment and paused or destroyed before the fragment's
     * own callbacks run.
     */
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
}
