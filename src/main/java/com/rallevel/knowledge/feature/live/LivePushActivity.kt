/*
 * Runs the live push screen. It reads a LivePlayResponse from the intent, collects its PPT image
 * URLs, builds an AlivcLivePusher with pause and poor-network images, face-detect and
 * beauty-filter hooks, and shows its preview on a SurfaceView. initData fixes the order of setup:
 * PusherHelper.setup starts on an IO thread, the surface callback is registered, the pusher is
 * created and configured, and then the pusher is handed to LivePushFragment. That fragment is
 * placed in a two-page ViewPager. The activity lifecycle then drives the pusher: onPause pauses
 * it, onResume resumes it unless pushPaused is set, and onDestroy destroys it.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.SurfaceHolder
import android.view.WindowManager

import com.alivc.component.custom.AlivcLivePushCustomDetect
import com.alivc.component.custom.AlivcLivePushCustomFilter
import com.alivc.live.detect.TaoFaceFilter
import com.alivc.live.filter.TaoBeautyFilter
import com.alivc.live.pusher.AlivcLivePushConfig
import com.alivc.live.pusher.AlivcLivePusher
import com.alivc.live.pusher.AlivcPreviewDisplayMode
import com.alivc.live.pusher.SurfaceStatus
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.PathUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.pusher.helper.PusherHelper

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_live_push.*

/**
 * 推流界面
 */
class LivePushActivity : WUBaseActivity() {

    // Created in initPushConfig and shared with LivePushFragment through setPusher. The lifecycle
    // methods also use it, always through safe calls.
    private var pusher: AlivcLivePusher? = null
    private var pushConfig: AlivcLivePushConfig? = null
    // Stays null until the pusher calls customFilterCreate. Until then, customFilterProcess
    // returns the input texture unchanged.
    private var beautyFilter: TaoBeautyFilter? = null
    // Stays null until the pusher calls customDetectCreate. Until then, customDetectProcess
    // returns 0.
    private var faceFilter: TaoFaceFilter? = null
    // 直播讲坛组件
    private var pushFragment: LivePushFragment? = null
    // ViewPager适配器
    private var pagerAdapter: FragmentAdapter? = null
    // 推流是否暂停
    private var pushPaused = false
    // 问题数量
    private var questionNum = 0
    // 直播播放信息
    private var livePlayInfo: LivePlayResponse? =null
    // 页面集合
    private val fragments: MutableList<Fragment> = ArrayList()
    // 预览Surface状态
    private var surfaceStatus = SurfaceStatus.UNINITED
    // 监听器
    private val pushListener: PushListener = object:PushListener{

    }

    // Filled in initData from pdfImageList and read by other code through getPptUrls. A null url
    // is stored as "", so each image keeps its index.
    private val pptUrls: ArrayList<String> = ArrayList()



    override fun getLayoutId(): Int {
        return com.rallevel.knowledge.R.layout.activity_live_push
    }

    override fun initViews() {

    }

    override fun disposeAll(): Boolean {
        return false
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing or wrongly typed "live_details" extra leaves livePlayInfo null. In that case
        // pptUrls stays empty and questionNum is 0.
        livePlayInfo = intent.getSerializableExtra("live_details") as? LivePlayResponse
        if (ObjectUtils.isNotEmpty(this.livePlayInfo?.pdfImageList)) {
            livePlayInfo?.pdfImageList?.forEach {
                pptUrls.add(it.url ?: "")
            }
        }
        BarUtils.setStatusBarColor(this, 0)
        // 保持常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 问题数量
        questionNum = livePlayInfo?.questionNum ?: 0

        // 异步初始化推流器
        initPusherAsync()
        // 初始化预览Surface
        initPreviewSurface()
        // 初始化配置项
        initPushConfig()
        // 初始化 Fragments
        initFragments()
    }

    fun getPptUrls() = pptUrls

    /**
     * 在后台线程初始化推流模块
     */
    @SuppressLint("CheckResult")
    private fun initPusherAsync() {
        // Observable.just emits once on the IO scheduler, so PusherHelper.setup runs off the main
        // thread. The returned Disposable is not kept, which is what the lint suppression covers.
        Observable.just(true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(Consumer<Boolean> {

            PusherHelper.setup(this)

        }, ErrorConsumer, EmptyAction, DisposableConsumer)
    }

    // This and the next two objects let subscribe be given all four handlers. An error from
    // setup is logged here; the other two are no-ops.
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtils.e("PusherHelper", t)
        }
    }

    private object EmptyAction : Action {
        override fun run() {

        }
    }

    private object DisposableConsumer : Consumer<Disposable> {
        override fun accept(t: Disposable?) {

        }
    }


    // Back presses go to pushFragment; when it is null, a back press does nothing here.
    override fun handleBackPressed() {
        pushFragment?.onBackPressedSupport()
    }

    /**
     * 初始化推流配置
     */
    private fun initPushConfig() {
        pushConfig = AlivcLivePushConfig()

        // 暂停推流的展示图片
        val pausePushImage = PathUtils.getInternalAppFilesPath() + File.separator + "push_resource/pause_push.png"
        pushConfig?.setPausePushImage(pausePushImage)

        // 网络差，推流进行等待时的图
        val networkPoorPushImage = PathUtils.getInternalAppFilesPath() + File.separator + "push_resource/poor_network.png"
        pushConfig?.setNetworkPoorPushImage(networkPoorPushImage)

        // 预览的模式
        pushConfig?.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL)
        // 镜像
        pushConfig?.setPushMirror(true)

        pusher = AlivcLivePusher()
        // A failure in init is only logged, and the detect and filter hooks are still registered
        // on the same pusher object.
        try {
            pusher?.init(applicationContext, pushConfig)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.i("AlivcLivePusher", e.message)
        }

        // 自定义视频检测
        pusher?.setCustomDetect(object : AlivcLivePushCustomDetect() {
            override fun customDetectDestroy() {
                faceFilter?.customDetectDestroy()
            }

            override fun customDetectProcess(dataPtr: Long, width: Int, height: Int, rotation: Int, format: Int, extra: Long): Long {
                if (faceFilter == null) {
                    return 0
                }
                // The null check just above makes the !! safe here, since this method is the only
                // place in this code that reads faceFilter.
                return faceFilter!!.customDetectProcess(dataPtr, width, height, rotation, format, extra)
            }

            override fun customDetectCreate() {
                faceFilter = TaoFaceFilter(applicationContext)
                faceFilter?.customDetectCreate()
            }

        })


        // 自定义视频滤镜
        pusher?.setCustomFilter(object : AlivcLivePushCustomFilter() {

            override fun customFilterProcess(inputTexture: Int, textureWidth: Int, textureHeight: Int, extra: Long): Int {
                if (beautyFilter == null) {
                    // Passing inputTexture straight back lets frames through unfiltered before
                    // customFilterCreate has run.
                    return inputTexture
                }
                return beautyFilter!!.customFilterProcess(inputTexture, textureWidth, textureHeight, extra)
            }

            override fun customFilterCreate() {
                beautyFilter = TaoBeautyFilter()
                beautyFilter?.customFilterCreate()
            }

            override fun customFilterSwitch(enabled: Boolean) {
                beautyFilter?.customFilterSwitch(enabled)
            }

            override fun customFilterUpdateParam(skinSmooth: Float, whiten: Float, wholeFacePink: Float, thinFace: Float, cheekPink: Float, shortenFace: Float, bigEye: Float) {
                beautyFilter?.customFilterUpdateParam(skinSmooth, whiten, wholeFacePink, thinFace, cheekPink, shortenFace, bigEye)
            }

            override fun customFilterDestroy() {
                beautyFilter?.customFilterDestroy()
            }
        })
    }


    private fun initFragments() {
        // If livePlayInfo is null, liveId.toString() yields the text "null" instead of a null
        // value.
        pushFragment = LivePushFragment.newInstance(livePlayInfo?.liveId.toString(), livePlayInfo?.authRtmpUrl)
        pushFragment?.setPusher(pusher)
        pushFragment?.setPushListener(pushListener)
        pushFragment?.setQuestionCount(questionNum)
        // The full-screen page is index 0 and pushFragment is index 1, so currentItem = 1 opens on
        // the push controls. Both pages are added only when pushFragment exists.
        fragments.add(LivePushFullScreenFragment.newInstance())
        pushFragment?.let {
            fragments.add(it)
            pagerAdapter = FragmentAdapter(supportFragmentManager, fragments)
            mViewPager.adapter = pagerAdapter
            mViewPager.currentItem = 1
        }
    }


    /**
     * 初始化预览 Surface 控件
     */
    private fun initPreviewSurface() {
        val surfaceHolder = mSFVPreview.holder
        surfaceHolder.addCallback(object : SurfaceHolder.Callback {
            // Each size or format change hands the preview view to pushFragment again and marks
            // the status CHANGED.
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                surfaceStatus = SurfaceStatus.CHANGED
                pushFragment?.setSurfaceView(mSFVPreview)

            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                surfaceStatus = SurfaceStatus.DESTROYED
            }

            // The status moves as follows: the first creation goes UNINITED to CREATED and starts
            // the preview, then surfaceChanged sets CHANGED, surfaceDestroyed sets DESTROYED, and
            // a later creation sets RECREATED. Only that first creation starts a preview here.
            override fun surfaceCreated(holder: SurfaceHolder?) {
                if (surfaceStatus == SurfaceStatus.UNINITED) {
                    surfaceStatus = SurfaceStatus.CREATED
                    // 启动预览
                    try {
                        pusher?.startPreviewAysnc(mSFVPreview)
                    } catch (e: Exception) {
                        LogUtils.i("AlivcLivePusher", e.message)
                    }

                } else if (surfaceStatus == SurfaceStatus.DESTROYED) {
                    surfaceStatus = SurfaceStatus.RECREATED
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // When pushPaused is true, returning to the screen does not resume pushing.
            if (!pushPaused) {
                // 恢复推流
                pusher?.resumeAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.i("AlivcLivePusher", e.message)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // The pause runs on every onPause, whatever the value of pushPaused.
            pusher?.pause()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.i("AlivcLivePusher", e.message)
        }

    }

    override fun onDestroy() {
        // An exception from destroy is caught and logged, so super.onDestroy still runs.
        try {
            pusher?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.i("AlivcLivePusher", e.message)
        }

        super.onDestroy()
    }


    companion object

    interface PushListener {

    }


    // Holds the activity's list itself and returns its existing instances, so getCount and getItem
    // follow whatever that list contains.
    inner class FragmentAdapter(fm: FragmentManager, fragmentList: List<Fragment>) : FragmentStatePagerAdapter(fm) {
        private var fragments: List<Fragment> = ArrayList()

        init {
            fragments = fragmentList
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }


}
