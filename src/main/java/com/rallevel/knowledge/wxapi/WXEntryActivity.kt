package com.rallevel.knowledge.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.rallevel.knowledge.data.listener.WxPayManager

/**
 * Description：微信登录、分享回调页
 */
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // Same api as the pay page, so WeChat's answer is read with the appId registered at start.
        WxPayManager.handleIntent(intent, this)
        // Without an api (or an intent that is not WeChat's) onResp never comes; the page must not stay.
        if (!isFinishing) {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WxPayManager.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    /**
     * A successful login is taken up by the share SDK's authorize listener, so only failures are
     * told here; share results are told for every code.
     */
    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.showShort("取消授权")
                else -> ToastUtils.showShort("授权失败")
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> ToastUtils.showShort("分享成功")
                BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.showShort("取消分享")
                else -> ToastUtils.showShort("分享失败")
            }
            else -> {
            }
        }
        finish()
    }
}
