/*
 * Keeps one shared WeChat SDK API object for paying through WeChat. init creates and registers it,
 * handleIntent forwards incoming intents to a handler, and pay turns a WXPay into a PayReq and
 * sends it. init must run first, because until then handleIntent does nothing and pay only shows a
 * toast.
 */
package com.rallevel.knowledge.data.listener

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付接口
 */
object WxPayManager {
    /**
     * Shared across all callers, and calling init again replaces it.
     */
    private var api: IWXAPI? = null

    fun init(context: Context, appId: String?) {
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api?.registerApp(appId)
    }

    fun handleIntent(intent: Intent, iwxapiEventHandler: IWXAPIEventHandler) {
        api?.handleIntent(intent, iwxapiEventHandler)
    }

    /**
     * Also false when init has not run, which reaches the ToastUtils.showShort call too.
     */
    private fun isWxInstalled(): Boolean {
        return if (api != null && api?.isWXAppInstalled == true) {
            true
        } else {
            ToastUtils.showShort("您未安装微信或者微信版本过低")
            false
        }
    }

    fun pay(wxPay: WXPay) {
        // When the check fails nothing is sent, and pay returns Unit, so the caller cannot tell
        // that the payment did not start.
        if (isWxInstalled()) {
            val req = PayReq()
            // Fields are copied unchecked, so null values from WXPay go into the request as they
            // are.
            req.appId = wxPay.appId
            req.partnerId = wxPay.partnerId
            req.prepayId = wxPay.prepayId
            req.nonceStr = wxPay.nonceStr
            req.timeStamp = wxPay.timeStamp
            req.packageValue = wxPay.packageValue
            req.sign = wxPay.sign
            api?.sendReq(req)
        }
    }
}
