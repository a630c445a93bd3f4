package com.rallevel.knowledge.data.listener

/**
 * 微信支付结果回调：pay 之后注册的 Listener 交给 CallbackManager，WXPayEntryActivity 收到结果时调用它。
 * onOpen 支付成功，onClose 取消支付，onError 支付失败
 */
class WXPayCallback private constructor() {

    interface Listener : CallbackManager.Listener

    /**
     * Replaces the listener of an earlier payment, so only the screen paying now hears the result.
     */
    fun setListener(listener: Listener?) {
        CallbackManager.getInstance().setListener(listener)
    }

    companion object {
        @JvmStatic
        fun create(): WXPayCallback {
            return WXPayCallback()
        }
    }
}
