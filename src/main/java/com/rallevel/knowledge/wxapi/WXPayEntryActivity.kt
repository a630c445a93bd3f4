/*
 * Receives WeChat Pay results for the app. Both the launching intent and any later one reach
 * WxPayManager.handleIntent with this activity as the event handler. onResp then turns a pay
 * response's error code into a call on the shared CallbackManager listener: success calls onOpen,
 * user cancel calls onClose, and a communication error calls onError. The activity finishes after
 * every response, and transitions are switched off on both entry and exit.
 */
package com.rallevel.knowledge.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.listener.CallbackManager
import com.rallevel.knowledge.data.listener.WxPayManager

/**
 * Description：微信支付回调页
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that no entry animation plays.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        WxPayManager.handleIntent(intent, this)
        // Runs after the intent is handed on and makes the status bar transparent.
        com.blankj.utilcode.util.BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.lib_transparent)) // 重设为透明颜色
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that the exit animation is also suppressed.
        overridePendingTransition(0, 0)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent() pointing at the newest payment callback.
        setIntent(intent)
        WxPayManager.handleIntent(intent, this)
    }

    /**
     * Requests are ignored; only responses matter here.
     */
    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        // Responses of other types, and error codes other than the three listed, reach no
        // listener.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> // 支付成功
                    if (CallbackManager.getInstance().listener != null) {
                        CallbackManager.getInstance().listener.onOpen()
                    }
                BaseResp.ErrCode.ERR_USER_CANCEL -> // 支付取消
                    if (CallbackManager.getInstance().listener != null) {
                        CallbackManager.getInstance().listener.onClose()
                    }
                BaseResp.ErrCode.ERR_COMM -> // 支付失败
                    if (CallbackManager.getInstance().listener != null) {
                        CallbackManager.getInstance().listener.onError()
                    }
                else -> {
                }
            }
        }
        // Runs for every response, whatever its type or code.
        finish()
    }

}
