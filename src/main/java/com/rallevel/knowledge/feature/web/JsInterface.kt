/*
 * Bridge whose methods page scripts call on the WebView; both hosts register it under the name
 * "android". Each action method logs its raw arguments and parses data into JSData. It then moves
 * to the main thread through Observable.just(target).observeOn(mainThread()), because
 * JavascriptInterface calls arrive on a WebView background thread. A Consumer then acts on the
 * emitted target: this bridge's agentWeb, its activity, or whichever activity is on top when the
 * call arrives. The returned Disposables are not kept, which the CheckResult suppressions silence.
 */
package com.rallevel.knowledge.feature.web

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.LogUtils
import com.just.agentweb.AgentWeb
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.library.http.json.JsonParser

/**
 * activity may be null, as LiveNoticeNewFragment passes; then both share methods return without
 * doing anything.
 */
class JsInterface(private val activity: Activity?, private val agentWeb: AgentWeb?) {

    @JavascriptInterface
    fun getUserInfo(data: String?): String {
        return JsonParser.toJson(AppHelper.getUserInfo())
    }

    /**
     * 显示分享弹出框。
     * data分享的信息
     * fnName只用于日志
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun showWebShareNav(data: String?, fnName: String?) {
        LogUtils.e(WebLogTag.getTag(), "data=$data---fnName=$fnName")
        // The parsed JSData shadows the raw string parameter from here on.
        val data = JsonParser.toBean(data, JSData::class.java)
        // Returns before scheduling anything unless the host is a WUBaseActivity, which also
        // covers a null activity.
        if (activity !is WUBaseActivity) return
        // The emitted item is unused; the lambda calls the smart-cast activity captured above.
        io.reactivex.Observable.just(activity)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                activity.showShare(data)
            }
    }

    /**
     * Same path as showWebShareNav but ends in showShareDialog instead of showShare.
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun showAppShareNav(data: String?, fnName: String?) {
        LogUtils.e(WebLogTag.getTag(), "data=$data---fnName=$fnName")
        val data = JsonParser.toBean(data, JSData::class.java)
        if (activity !is WUBaseActivity) return
        io.reactivex.Observable.just(activity)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                activity.showShareDialog(data)
            }
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun noticCourseBuy(data: String?, fnName: String?) {
        LogUtils.e(WebLogTag.getTag(), "data=$data---fnName=$fnName")
        val data = JsonParser.toBean(data, JSData::class.java)
        // Emits this bridge's agentWeb so LoadUrlConsumer can navigate it to data.url.
        io.reactivex.Observable.just(agentWeb)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(LoadUrlConsumer(data))
    }

    /**
     * 打开确认付款的页面
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun payMoney(data: String?, fnName: String?) {
        LogUtils.e(WebLogTag.getTag(), "data=$data---fnName=$fnName")
        val data = JsonParser.toBean(data, JSData::class.java)
        // Uses the top activity at call time rather than the constructor activity, so it also
        // works from hosts that pass null.
        io.reactivex.Observable.just(com.blankj.utilcode.util.ActivityUtils.getTopActivity())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(OpenConfirmPayConsumer(data))
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun showLiveView(data: String?, fnName: String?) {
        LogUtils.e(WebLogTag.getTag(), "data=$data---fnName=$fnName")
        val data = JsonParser.toBean(data, JSData::class.java)
        io.reactivex.Observable.just(com.blankj.utilcode.util.ActivityUtils.getTopActivity())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(OpenPcLivePlayConsumer(data))
    }

    /**
     * 跳转到App的登录页面，登录成功之后自动刷新WebView页面
     */
    @JavascriptInterface
    fun goLoginView(data: String?, fnName: String?) {
        LogUtils.e(WebLogTag.getTag(), "data=$data---fnName=$fnName")
        // No JSData parsing here; requireLogin gets the H5_LOGIN state code and a callback that
        // reloads the current page on the main thread once login succeeds.
        AppHelper.requireLogin(LogicCodeBlock.LogicState.H5_LOGIN.value, object : AppHelper.LoginSuccessCallback {
            @SuppressLint("CheckResult")
            override fun onLoginSuccess() {
                io.reactivex.Observable.just(agentWeb)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ReloadWebConsumer)
            }
        })
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun goOrderDetails(data: String?, fnName: String?) {
        LogUtils.e(WebLogTag.getTag(), "data=$data---fnName=$fnName")
        val data = JsonParser.toBean(data, JSData::class.java)
        io.reactivex.Observable.just(com.blankj.utilcode.util.ActivityUtils.getTopActivity())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(OpenOrderDetailsConsumer(data))
    }
}
