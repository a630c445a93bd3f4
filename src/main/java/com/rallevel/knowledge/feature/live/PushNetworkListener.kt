/*
 * Network callbacks for the AlivcLivePusher stream push: every method writes one info log under
 * the "AlivcLivePusher" tag and never reads its pusher argument, so a null pusher is accepted, and
 * no method reconnects, stops the push or reports upward.
 */
package com.rallevel.knowledge.feature.live

import com.alivc.live.pusher.AlivcLivePushNetworkListener
import com.alivc.live.pusher.AlivcLivePusher
import com.blankj.utilcode.util.LogUtils

class PushNetworkListener : AlivcLivePushNetworkListener {

    /**
     * 网络不好的回调
     * @param pusher
     */
    override fun onNetworkPoor(pusher: AlivcLivePusher?) {
        LogUtils.i("AlivcLivePusher", "网络差，请退出或者重连")
    }

    /**
     * 网络恢复
     * @param pusher
     */
    override fun onNetworkRecovery(pusher: AlivcLivePusher?) {
        LogUtils.i("AlivcLivePusher", "网络恢复")
    }

    /**
     * url鉴权
     */
    override fun onPushURLAuthenticationOverdue(pusher: AlivcLivePusher?): String {
        // No replacement URL is built; after logging, the hook hands back an empty string.
        LogUtils.i("AlivcLivePusher", "流即将过期，请更换url")
        return ""
    }

    /**
     * 重连开始
     * @param pusher
     */
    override fun onReconnectStart(pusher: AlivcLivePusher?) {
        // Reconnect start, failure and success are only logged; no retry count or UI state is kept
        // here.
        LogUtils.i("AlivcLivePusher", "重连开始")
    }

    /**
     * 重连失败
     * @param pusher
     */
    override fun onReconnectFail(pusher: AlivcLivePusher?) {
        LogUtils.i("AlivcLivePusher", "重连失败")
    }

    /**
     * 重连成功
     * @param pusher
     */
    override fun onReconnectSucceed(pusher: AlivcLivePusher?) {
        LogUtils.i("AlivcLivePusher", "重连成功")
    }

    /**
     * 发送数据超时
     * @param pusher
     */
    override fun onSendDataTimeout(pusher: AlivcLivePusher?) {
        LogUtils.i("AlivcLivePusher", "发送数据超时")
    }

    /**
     * 连接失败
     * @param pusher
     */
    override fun onConnectFail(pusher: AlivcLivePusher?) {
        // Connect failure and lost connection log different messages, so the two cases can be told
        // apart in the log.
        LogUtils.i("AlivcLivePusher", "连接失败")
    }

    /**
     * 连接断开
     * @param pusher
     */
    override fun onConnectionLost(pusher: AlivcLivePusher?) {
        LogUtils.i("AlivcLivePusher", "推流断开")
    }

    /**
     * 发送数据
     * @param pusher
     */
    override fun onSendMessage(pusher: AlivcLivePusher?) {
        LogUtils.i("AlivcLivePusher", "发送数据")
    }

    /**
     * 推流丢包通知
     * @param pusher
     */
    override fun onPacketsLost(pusher: AlivcLivePusher?) {
        // Each packet-loss notification produces its own log line.
        LogUtils.i("AlivcLivePusher", "推流丢包通知")
    }
}
