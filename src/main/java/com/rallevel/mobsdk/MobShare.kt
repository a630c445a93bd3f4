/*
 * Wraps the ShareSDK share and login flows behind a singleton that must be initialised with the
 * Application first. init stores the application and calls MobSDK.init. The two public share
 * methods pass fixed empty values for the title link, comment and site into share, which fills a
 * OnekeyShare panel and shows it. authorize wraps a platform login in an Observable that runs the
 * setup on an I/O thread, delivers results on the main thread and emits the authorised Platform at
 * most once.
 */
package com.rallevel.mobsdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.mob.MobSDK
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap

/**
 * 描述：mob
 *
 *

 */

object MobShare {

    /**
     * Used only as an initialised flag: share throws while it is null.
     */
    private var application: Application? = null

    fun init(application: Application) {
        this.application = application
        MobSDK.init(application)
    }

    /**
     * 分享到微信好友
     *
     * @param context
     * @param title     标题
     * @param content   内容
     * @param imageUrl  图片网络地址
     * @param bitmap    图片
     * @param url       分享跳转的链接
     * @param listener
     */
    fun shareToWechat(context: Context, title: String?, content: String?, imageUrl: String?,
                      bitmap: Bitmap?, url: String?, listener: PlatformActionListener?) {
        // Passes no local image path, so when imageUrl is empty and bitmap is null the image path
        // is set to null.
        share(context, Wechat.NAME, title, "", content, bitmap, null, imageUrl, url, "", "", "", listener)
    }

    /**
     * 分享到微信朋友圈
     *
     * @param context
     * @param title     标题
     * @param content   内容
     * @param imageUrl  图片网络地址
     * @param bitmap    图片
     * @param url       分享跳转的链接
     * @param listener
     */
    fun shareToWechatMoments(context: Context?, title: String?, content: String?, imageUrl: String?,
                             bitmap: Bitmap?, url: String?, listener: PlatformActionListener?) {
        share(context, WechatMoments.NAME, title, "", content, bitmap, null, imageUrl, url, "", "", "", listener)
    }

    /**
     * 分享
     *
     * @param context
     * @param platformName    分享平台
     * @param title           标题
     * @param titleUrl        分享标题的链接
     * @param content         分享文本
     * @param bitmap          分享图片
     * @param imagePath       分享图片本地地址
     * @param imageUrl        分享图片网络地址
     * @param url             分享跳转的链接
     * @param comment         评论
     * @param site            网站名称
     * @param siteUrl         网站链接
     * @param listener
     */
    private fun share(context: Context?, platformName: String, title: String?, titleUrl: String, content: String?,
                      bitmap: Bitmap?, imagePath: String?, imageUrl: String?, url: String?, comment: String,
                      site: String, siteUrl: String, listener: PlatformActionListener?) {
        // Throws before any share UI is built when init has not been called.
        if (application == null) {
            throw NullPointerException("u should init first")
        }
        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        oks.setTitle(title)
        oks.setTitleUrl(titleUrl)
        oks.setText(content)
        // 没有网络图片时使用本地图片
        if (ObjectUtils.isEmpty(imageUrl)) {
            //本地图片优先
            if (bitmap != null) {
                // With imageUrl empty and both bitmap and imagePath given, only the bitmap is
                // used; a non-empty imageUrl ignores both.
                oks.setImageData(bitmap)
            } else {
                oks.setImagePath(imagePath)
            }
        } else {
            oks.setImageUrl(imageUrl)
        }
        oks.setUrl(url)
        oks.setComment(comment)
        oks.setSite(site)
        oks.setSiteUrl(siteUrl)
        oks.setCallback(listener)
        // Sets a platform only when the name is non-empty; both public callers pass a fixed
        // platform name.
        if (!TextUtils.isEmpty(platformName)) {
            oks.setPlatform(platformName)
        }
        // 启动分享GUI
        oks.show(context)
    }

    /**
     * 权限认证
     *
     * @param platformName
     * @return
     */
    @SuppressLint("CheckResult")
    fun authorize(platformName: String?): Observable<Platform> {
        // Each subscription creates a new AuthSubscriber, and nothing runs until subscribe is
        // called.
        return Observable.create(AuthSubscriber(platformName))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 平台认证
     */
    private class AuthSubscriber(private val platformName: String?) : ObservableOnSubscribe<Platform> {
        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<Platform>) {
            val platform = ShareSDK.getPlatform(platformName)
            // Without the client installed it shows a toast and completes with no item, so
            // subscribers see completion without a Platform.
            if (!platform.isClientValid) {
                ToastUtils.showShort("请先安装客户端")
                emitter.onComplete()
                return
            }
            // Removes any existing authorisation first, so a stored account is not reused for this
            // login.
            if (platform.isAuthValid) {
                platform.removeAccount(true)
            }
            platform.SSOSetting(false)
            platform.platformActionListener = object : PlatformActionListener {
                // Success emits the platform and then completes, while cancellation only
                // completes, so callers must treat completion without an item as a cancel or a
                // missing client.
                override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any?>) {
                    emitter.onNext(platform)
                    emitter.onComplete()
                }

                // Errors go to onError, which ends the stream without completion.
                override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                    emitter.onError(throwable)
                }

                override// 手动授权取消回调
                fun onCancel(platform: Platform?, i: Int) {
                    emitter.onComplete()
                }
            }
            //获取用户资料回调
            platform.showUser(null)
        }
    }
}
