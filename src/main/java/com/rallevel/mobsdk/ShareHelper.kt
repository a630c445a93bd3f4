package com.rallevel.mobsdk

import android.content.Context
import android.graphics.Bitmap
import cn.sharesdk.framework.PlatformActionListener

/**
 * 描述：分享到微信好友、朋友圈（通过 MobShare）
 */
object ShareHelper {

    /**
     * 分享到微信好友
     *
     * @param title     标题
     * @param content   内容
     * @param imageUrl  图片网络地址
     * @param bitmap    图片
     * @param url       分享跳转的链接
     */
    fun shareWeChat(context: Context, title: String?, content: String?, imageUrl: String?,
                    bitmap: Bitmap?, url: String?, listener: PlatformActionListener?) {
        MobShare.shareToWechat(context, title, content, imageUrl, bitmap, url, listener)
    }

    /**
     * 分享到微信朋友圈
     */
    fun shareWeChatMoments(context: Context, title: String?, content: String?, imageUrl: String?,
                           bitmap: Bitmap?, url: String?, listener: PlatformActionListener?) {
        MobShare.shareToWechatMoments(context, title, content, imageUrl, bitmap, url, listener)
    }
}
