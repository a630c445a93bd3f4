/*
 * Sets up process-wide singletons before any screen opens: the Fragmentation library, the shared
 * HTTP client, the multi-state layout defaults, the default preferences file, logging, the payment
 * and sharing SDKs, and then the AppInitializer stages. SmartRefreshLayout defaults are registered
 * even earlier, from the companion object's static initializer, so refresh layouts built later
 * pick up the same initializer, header and footer. Each step writes global state that other
 * screens read, and none of them returns anything to onCreate.
 */
package com.rallevel.knowledge

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SPUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.rallevel.knowledge.data.listener.WxPayManager
import com.rallevel.knowledge.data.interceptor.ParamsInterceptor
import com.rallevel.knowledge.startup.AppInitializer
import com.rallevel.knowledge.widget.smartreftresh.WuLoadMoreFooterView
import com.rallevel.knowledge.widget.smartreftresh.WuRefreshHeaderView
import com.rallevel.library.base.app.BaseApplication
import com.rallevel.library.http.OkGo
import com.rallevel.library.widget.statelayout.MultiStateLayout
import com.rallevel.library.widget.statelayout.config.StateLayoutConfiguration
import com.rallevel.mobsdk.MobShare
import me.yokeyword.fragmentation.Fragmentation
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class AppApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        Fragmentation.builder()
            .stackViewMode(0)
            .debug(false)
            .install()
        initHttp()
        initStateLayout()
        // Set before the AppInitializer stages run, so SPStaticUtils reads and writes from then on
        // go to this named preferences file. The settings saved by the launch screen land here
        // too.
        SPStaticUtils.setDefaultSPUtils(SPUtils.getInstance("prefers_wu_knowledge"))
        val config = LogUtils.getConfig()
        // Turns off output from the LogUtils helper for the whole process.
        config.setLogSwitch(false)
        WxPayManager.init(this, "")
        MobShare.init(this)
        // The three AppInitializer stages are called in this fixed order, after the HTTP client
        // and the preferences file are ready.
        AppInitializer.preInit(this)
        AppInitializer.init(this)
        AppInitializer.postInit(this)
    }

    private fun initHttp() {
        val builder = OkHttpClient.Builder()
        // configureHttpClient runs first, so the timeouts set below replace any it set. Reads and
        // writes wait up to 20 s, and connecting waits up to 15 s.
        AppInitializer.configureHttpClient(builder)
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(20000L, TimeUnit.MILLISECONDS)
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
        // The interceptor and the built client are installed on the OkGo singleton, and
        // retryCount(0) asks it for no automatic retries.
        OkGo.getInstance().init(this).setInterceptor(ParamsInterceptor()).setOkHttpClient(builder.build()).retryCount(0)
    }

    private fun initStateLayout() {
        val configuration = StateLayoutConfiguration()
        configuration
            .setLoadingLayout(R.layout.lib_view_loading)
            .setEmptyLayout(R.layout.lib_view_empty)
            .setServerErrorLayout(R.layout.lib_view_server_error)
            .setNetworkErrorLayout(R.layout.lib_view_network_error)
        // Registered globally, so MultiStateLayout instances take these four layouts for the
        // loading, empty, server-error and network-error states.
        MultiStateLayout.setConfiguration(configuration)
    }

    // 所有 SmartRefreshLayout 的默认设置
    private object RefreshInitializer : DefaultRefreshInitializer {
        /**
         * Turns off automatic load-more and overscroll effects, including load-more when the
         * content does not fill the view.
         */
        override fun initialize(context: Context, layout: RefreshLayout) {
            layout.setEnableAutoLoadMore(false)
            layout.setEnableOverScrollDrag(false)
            layout.setEnableOverScrollBounce(false)
            layout.setEnableLoadMoreWhenContentNotFull(false)
            layout.setReboundDuration(350)
            // A max drag rate of 4.0 lets the header be pulled to four times its own height. On
            // release it springs back over 350 ms.
            layout.setHeaderMaxDragRate(4.0F)
        }
    }

    private object RefreshHeaderCreator : DefaultRefreshHeaderCreator {
        override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            return createHeaderView(context, layout)
        }

        /**
         * The layout argument is ignored. Each call builds a fresh WuRefreshHeaderView, so headers
         * are not shared between layouts.
         */
        fun createHeaderView(context: Context, layout: RefreshLayout): WuRefreshHeaderView {
            return WuRefreshHeaderView(context)
        }
    }

    private object RefreshFooterCreator : DefaultRefreshFooterCreator {
        override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            return createFooterView(context, layout)
        }

        /**
         * Like the header creator, it ignores the layout and returns a new footer view on each
         * call.
         */
        fun createFooterView(context: Context, layout: RefreshLayout): WuLoadMoreFooterView {
            return WuLoadMoreFooterView(context)
        }
    }

    companion object {
        /**
         * Runs once when AppApplication is first initialized, before onCreate. This way the
         * defaults are in place before any SmartRefreshLayout is inflated.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshInitializer(RefreshInitializer)
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterCreator)
        }
    }
}
