/*
 * Plays a course's chapters as audio, with the course detail read from an intent extra and its
 * position field choosing the current chapter. Each change of position comes from the prev/next
 * buttons or a bus event and runs updateView. updateView stops the shared AudioPlayer singleton,
 * fetches a play auth for the chapter (which PlayAuthConsumer hands to the player), refreshes the
 * PPT pager or blurred cover, and may record watch history. The player reports back through one
 * listener registered in initData and removed in onDestroy, and controls stay disabled until
 * rendering starts. Collection toggles go through ApiService, and the new state is posted on
 * EventBus.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.nativeclass.TrackInfo
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.entity.course.PPTInfo
import com.rallevel.knowledge.data.entity.course.PlayAuthResponse
import com.rallevel.knowledge.data.glide.GlideApp
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.PPTImageViewerPopupView
import com.rallevel.knowledge.widget.dialog.AudioPlayListDialog
import com.rallevel.knowledge.widget.dialog.ShareDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.mobsdk.MobShare
import com.rallevel.player.utils.TimeFormatUtils
import com.rallevel.player.widget.AudioPlayer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_audio_play.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 课程播放页面
 */
class AudioPlayActivity : WUBaseActivity() {

    /**
     * Course state shared by every handler: position and the chapters' selected flags are changed
     * in place, and the list dialog is given this same instance. Null when the extra is missing or
     * of another type.
     */
    private var courseDetail: CourseDetailResponse? = null

    /**
     * Kept in a field so onDestroy can remove the exact instance that was added to the singleton
     * player.
     */
    private var audioListener: AudioPlayer.AudioPlayChangeListener? = null

    override fun getLayoutId() = R.layout.activity_audio_play

    override fun initViews() {

    }

    override fun showTitleBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super so the screen slides in from the bottom; finish plays the mirror
        // animation.
        overridePendingTransition(R.anim.bottom_in, R.anim.no_anim)
        super.onCreate(savedInstanceState)
    }

    override fun isImmersiveEnabled() = false

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Seek, skip and play stay disabled until onRenderingStart2 turns them on, so none of them
        // reaches the player before audio is rendering.
        setControlsEnabled(false)

        // Color int 0 is fully transparent ARGB.
        BarUtils.setStatusBarColor(this, 0)

        // The as? cast gives null instead of throwing, which is why every later access goes
        // through ?.
        courseDetail = intent.getSerializableExtra("course_detail_info") as? CourseDetailResponse

        mIvBackBtn.setOnClickListener { finish() }

        mTvLikeBtn.setOnClickListener { toggleCollection() }
        // isCollection 1 picks the selected heart icon; toggleCollection repeats this same
        // expression after the flag flips.
        mTvLikeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
                if (courseDetail?.isCollection == 1) R.drawable.icon_kechen_like_sel else R.drawable.icon_kechen_like_nor, 0, 0)

        // Playback and the "n/N" label are only set up when the course has chapters; otherwise the
        // screen shows just the name.
        if (ObjectUtils.isNotEmpty(courseDetail)) {
            if (ObjectUtils.isNotEmpty(courseDetail?.chapterInfo)) {
                updateView()
            }
        }
        mTvCourseName.text = courseDetail?.name

        mIvPlayStateBtn.setOnClickListener(PlayToggleClickListener)
        mIvFastBackwardBtn.setOnClickListener(RewindClickListener)
        mIvFastForwardBtn.setOnClickListener(ForwardClickListener)

        mTvShareBtn.setOnClickListener {
            val shareDialog = ShareDialog(this@AudioPlayActivity, object : ShareDialog.ShareListener {
                override fun onWeChatFriendsClick() {
                    MobShare.shareToWechat(this@AudioPlayActivity, courseDetail?.name,
                            courseDetail?.summary, null, ImageUtils.getBitmap(R.mipmap.ic_launcher),
                            courseDetail?.h5url, this@AudioPlayActivity)

                }


                override fun onFriendsCircleClick() {
                    MobShare.shareToWechatMoments(this@AudioPlayActivity, courseDetail?.name,
                            courseDetail?.summary, null, ImageUtils.getBitmap(R.mipmap.ic_launcher),
                            courseDetail?.h5url, this@AudioPlayActivity)
                }
            })
            shareDialog.show()

        }

        mIvLastAudioBtn.setOnClickListener {
            // The first chapter is position 0. The trial check here passes diff 0, so it looks at
            // the chapter at the current position, while the next button passes 1 to look one
            // ahead.
            if (courseDetail?.position == 0) {
                ToastUtils.showShort("已经是第一集了")
            } else if (!canPlayChapter(courseDetail, 0)) {
                ToastUtils.showShort(R.string.course_buy_tip)
            } else {
                // Example: position 3 becomes 2 and updateView(true) shows "3/N" and reloads
                // audio.
                courseDetail?.position = courseDetail?.position?.dec() ?: 0
                updateView(true)
            }
        }
        mIvNextAudioBtn.setOnClickListener {
            // The last index is size minus 1; with 5 chapters, position 4 shows the toast. If
            // chapterInfo is null, the comparison is with null and is false.
            if (courseDetail?.position == courseDetail?.chapterInfo?.size?.minus(1)) {
                ToastUtils.showShort("已经是最后一集了")
            } else if (!canPlayChapter(courseDetail, 1)) {
                ToastUtils.showShort(R.string.course_buy_tip)
            } else {
                courseDetail?.position = courseDetail?.position?.inc() ?: 0
                updateView(true)
            }
        }

        // throttleFirst lets only the first tap in each one-second window through, so quick taps
        // do not open several list dialogs.
        RxView.clicks(mTvListBtn).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
            if (courseDetail != null) {
                AudioPlayListDialog(this, courseDetail!!).show()
            }
        })

        // While the thumb is dragged, only the current-time label follows it; the player is told a
        // seek is underway when touch starts.
        mAudioSeekBar.setOnSeekBarChangeListener(

                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        if (fromUser) {
                            // progress is formatted the same way as the 0L values written when a
                            // chapter changes.
                            mTvCurTime.text = TimeFormatUtils.format(progress.toLong())
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        AudioPlayer.instance.setSeeking(true)
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {

                    }
                }

        )

        // Of these callbacks, only onRenderingStart2 and onPrepared2 do anything. Prepared starts
        // playback at once, and rendering start enables the controls and shows the pause icon.
        audioListener = object : AudioPlayer.AudioPlayChangeListener {
            override fun onRenderingStart2() {
                setControlsEnabled(true)
                mIvPlayStateBtn.setImageResource(R.drawable.icon_yinpin_zanting_big)
            }

            override fun onPrepared2() {
                // This makes setVidAuth lead straight into playback without a user tap.
                AudioPlayer.instance.start()
            }

            override fun onCompletion2() {
            }

            override fun onSeekComplete2() {
            }

            override fun onError2(errorInfo: ErrorInfo?) {

            }

            override fun onInfo2(infoBean: InfoBean?) {
            }

            override fun onLoadingProgress2(percent: Int, kbps: Float) {

            }

            override fun onTrackChangedSuccess(info: TrackInfo?) {

            }

            override fun onTrackChangedFail(info: TrackInfo?, error: ErrorInfo?) {

            }

            override fun onStateChanged2(state: Int) {

            }

            override fun onLoadingEnd2() {

            }

            override fun onLoadingBegin2() {

            }
        }

        // Registered on the process-wide player; it is paired with the removal in onDestroy.
        AudioPlayer.instance.addOnAudioPlayChangeListener(audioListener)

    }

    // 试听章节、免费或已购买的课程可以切换播放
    private fun canPlayChapter(detail: CourseDetailResponse?, diff: Int): Boolean {
        // Checks the chapter at position + diff. A trial chapter (isSupportTest 1) is allowed.
        // Otherwise the course must be free (payType 0) or bought (isPay 1). Example: position 2,
        // diff 1, chapter at index 3 not a trial, payType 1, isPay 0 gives false. The next button
        // checks the last index first, so position + 1 stays inside the list.
        if (detail?.chapterInfo?.get(detail.position + diff)?.isSupportTest == 1) {
            return true
        } else if (detail?.payType == 0 || detail?.isPay == 1) {
            return true
        }
        return false
    }

    @SuppressLint("CheckResult")
    private fun toggleCollection() {
        // Sends the opposite of the current flag: isCollection 0 requests 1, anything else
        // requests 0. The loading view opens on subscribe and closes in doFinally on success and
        // on error alike.
        ApiService
                .updateCollection(courseDetail?.id, "COURSE", if (courseDetail?.isCollection == 0) 1 else 0)
                .doOnSubscribe { showLoading() }
                .doFinally(Action { hideLoading() })
                .subscribe(Consumer<BaseResponse<Boolean>> {

                    // The local flag is flipped from its own old value, not read from the response
                    // body.
                    if (courseDetail != null && courseDetail?.isCollection == 0) {
                        courseDetail?.isCollection = 1
                        ToastUtils.showShort("收藏成功")
                    } else {
                        courseDetail?.isCollection = 0
                        ToastUtils.showShort("取消收藏")
                    }

                    mTvLikeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
                            if (courseDetail?.isCollection == 1) R.drawable.icon_kechen_like_sel else R.drawable.icon_kechen_like_nor, 0, 0)

                    // Posts code 369 with the new flag so other subscribers on the default bus can
                    // update.
                    EventBus.getDefault().post(MessageEvent(369,
                            courseDetail?.isCollection))
                }, CollectErrorConsumer, CollectEmptyAction, Consumer<Disposable> { addDisposable(it) })
    }

    /**
     * The label is 1-based: position 2 of 7 chapters shows "3/7". Both branches stop the player
     * and fetch a new auth, so the chosen chapter always restarts. changeAudio also zeroes the
     * seek bar and time labels; the initial call from initData leaves them as they are.
     */
    private fun updateView(changeAudio: Boolean = false) {
        mTvListBtn.text = "${courseDetail?.position?.plus(1)}/${courseDetail?.chapterInfo?.size}"
        if (changeAudio) {
            AudioPlayer.instance.stop()
            mAudioSeekBar.progress = 0
            mTvCurTime.text = TimeFormatUtils.format(0L)
            mTvTotalTime.text = TimeFormatUtils.format(0L)
            updatePlayAuth()
        } else {
            AudioPlayer.instance.stop()
            updatePlayAuth()
            if (AppHelper.getPlayingCourse() != null && AppHelper.getPlayingCourse()?.playingChapterId == currentChapterId()) {
            }
        }
        // Exactly one chapter, the one at position, ends up marked selected for the list dialog.
        courseDetail?.chapterInfo?.forEachIndexed { index, chapterInfo ->
            chapterInfo.setSelected(courseDetail?.position == index)
        }
        updatePpt()
        // Watch history (type 0) is written only when AppHelper has no playing course or its
        // playing chapter differs from the current one.
        if (AppHelper.getPlayingCourse() == null || AppHelper.getPlayingCourse()?.playingChapterId != courseDetail?.chapterInfo?.get(courseDetail?.position
                        ?: 0)?.id) {
            setPlayingChapter(0)
        }
    }

    private fun currentChapterId(): Long {
        // Returns the id of the chapter at position, or 0L when the course, list or id is null.
        return (courseDetail?.chapterInfo?.get(courseDetail?.position
                ?: 0)?.id ?: 0L)
    }


    @SuppressLint("CheckResult")
    private fun updatePlayAuth() {
        // The result goes to PlayAuthConsumer, which gives the player the vid and auth; the player
        // then prepares, and onPrepared2 starts playback.
        CourseApi.fetchPlayAuth(currentChapterId(), "COURSE")
                .doOnSubscribe { showLoading() }
                .doFinally(Action { hideLoading() })
                .subscribe(PlayAuthConsumer, PlayAuthErrorConsumer, SaveEmptyAction, Consumer<Disposable> { addDisposable(it) })
    }

    @SuppressLint("CheckResult")
    private fun setPlayingChapter(type: Int) {
        // History is only written for a logged-in user, meaning getUserInfo is non-null.
        if (AppHelper.getUserInfo() != null) {
            CourseApi.addWatchHistory(courseDetail?.chapterInfo?.get(courseDetail?.position ?: 0)?.id, type)
                    .subscribe(BaseResponseConsumer, ThrowableConsumer, EmptyAction, Consumer<Disposable> { addDisposable(it) })
        }
    }

    private fun updatePpt() {
        val pptList = courseDetail?.chapterInfo?.get(courseDetail?.position
                ?: 0)?.pptUrls
        // A chapter with a non-empty pptUrls list gets the slide pager; any other chapter gets the
        // course cover.
        if (ObjectUtils.isNotEmpty(pptList)) {
            showPptBanner(pptList!!)
        } else {
            showCover()
        }
        mTvCourseCoverName.text = (courseDetail?.chapterInfo?.get(courseDetail?.position
                ?: 0)?.name)
    }

    private fun showCover() {
        mLlPPT.visibility = View.GONE
        mFlCover.visibility = View.VISIBLE
        // The blurred copy fills the background behind a sharp copy of the same cover URL.
        GlideApp.with(mIvBlurCover).load(courseDetail?.coverUrl).transform(BlurTransformation(25, 2)).into(mIvBlurCover)
        GlideApp.with(mIvCover).load(courseDetail?.coverUrl).into(mIvCover)
    }

    private fun showPptBanner(pptList: List<PPTInfo>) {
        mLlPPT.visibility = View.VISIBLE
        mFlCover.visibility = View.GONE
        val images = mutableListOf<String>()
        pptList.forEach {
            // A null url becomes an empty string so page indices still match the PPT list.
            images.add(it.url ?: "")
            val imageView = ImageView(this@AudioPlayActivity)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Setting the limit to the page count keeps every page attached instead of recreating
        // pages on swipe.
        mBannerPPT.offscreenPageLimit = images.size
        mBannerPPT.adapter = ViewPagerAdapter(images, mBannerPPT)
        // The counter starts at "1/N" because a new adapter begins on page 0.
        mTvPPTTitle!!.text = 1.toString() + "/" + images.size
        mIvRight!!.setOnClickListener {
            if (mBannerPPT.currentItem == images.size) return@setOnClickListener
            mBannerPPT.currentItem = mBannerPPT.currentItem + 1
        }
        mIvLeft!!.setOnClickListener {
            if (mBannerPPT.currentItem == 0) return@setOnClickListener
            mBannerPPT.currentItem = mBannerPPT.currentItem - 1
        }
        // This runs on every chapter change, so old listeners are cleared first; otherwise each
        // call would add another one. setOnClickListener on the arrows replaces the old handlers
        // by itself.
        mBannerPPT.clearOnPageChangeListeners()
        mBannerPPT.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pages are 0-based: page 0 of 4 shows "1/4".
                mTvPPTTitle!!.text = (position + 1).toString() + "/" + images.size
            }
        })
        mTvCoursePPTName.text = (courseDetail?.chapterInfo?.get(courseDetail?.position ?: 0)?.name)
    }

    /**
     * Pages are keyed by their own ImageView. A tap opens a popup viewer over the whole URL list,
     * starting at that page. When the popup changes page, the pager jumps there without animation
     * and the popup's source view is moved to the matching child.
     */
    inner class ViewPagerAdapter(private val imageList: List<String>, private val mViewPager: ViewPager) : PagerAdapter() {
        override fun getCount(): Int {
            return imageList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(this@AudioPlayActivity)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            container.addView(imageView)
            // Int.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so slides decode at full size.
            GlideApp.with(imageView).load(imageList[position]).apply(RequestOptions().placeholder(R.drawable.jiazai_logo2)
                    .override(Int.MIN_VALUE)).into(imageView)
            imageView.setOnClickListener { v: View? ->
                val imageViewerPopupView = PPTImageViewerPopupView(this@AudioPlayActivity)
                imageViewerPopupView.setSrcView(imageView, position)
                imageViewerPopupView.setImageUrls(imageList)
                imageViewerPopupView.setOnPageChange { popupView: PPTImageViewerPopupView, index: Int ->
                    mViewPager.setCurrentItem(index, false)
                    popupView.setCurrent(mViewPager.getChildAt(index) as ImageView)
                }
                imageViewerPopupView.setLoader(ImageLoader2())
                XPopup.Builder(this@AudioPlayActivity).asCustom(imageViewerPopupView).show() //展示
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view instantiateItem returned, since that view is the page key.
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    override fun finish() {
        // The exit animation is set after super.finish so the screen slides out downward.
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.bottom_out)
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        if (event?.code == 123) {
            // Code 123 carries a chapter index as data; it becomes position and reloads audio the
            // same way the prev/next buttons do.
            courseDetail?.position = event.data as Int
            updateView(true)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the singleton player so it stops calling into this destroyed activity.
        AudioPlayer.instance.removeOnAudioPlayChangeListener(audioListener)
        audioListener = null
    }

    /**
     * These listeners hold no activity reference and act only on AudioPlayer.instance, so they can
     * be shared objects.
     */
    private object PlayToggleClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            AudioPlayer.instance.togglePlayPause()
        }
    }

    private object ForwardClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Skips forward by a fixed 15000 step; rewind uses the same step backward.
            AudioPlayer.instance.seekForward(15000)
        }
    }

    private object RewindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            AudioPlayer.instance.seekBackward(15000)
        }
    }

    /**
     * Covers the seek bar and five playback buttons. Back, like, share and list stay usable while
     * audio loads.
     */
    fun setControlsEnabled(enabled: Boolean) {
        mIvFastBackwardBtn.isEnabled = enabled
        mIvFastForwardBtn.isEnabled = enabled
        mIvPlayStateBtn.isEnabled = enabled
        mIvNextAudioBtn.isEnabled = enabled
        mIvLastAudioBtn.isEnabled = enabled
        mAudioSeekBar.isEnabled = enabled
    }

    class ImageLoader2 : XPopupImageLoader {
        /**
         * Uses the same placeholder and original-size options as the pager, so the popup shows
         * slides at full size.
         */
        override fun loadImage(position: Int, url: Any, imageView: ImageView) {
            GlideApp.with(imageView).load(url).apply(RequestOptions().placeholder(R.drawable.jiazai_logo2)
                    .override(Int.MIN_VALUE)).into(imageView)
        }

        override fun getImageFile(context: Context, uri: Any): File? {
            var file: File? = null
            try {
                // submit().get() blocks until the file is ready, so callers run this off the main
                // thread; any exception returns null.
                file = GlideApp.with(context).asFile().load(uri).submit().get()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return file
        }
    }

    private object PlayAuthConsumer : Consumer<BaseResponse<PlayAuthResponse>> {
        override fun accept(response: BaseResponse<PlayAuthResponse>?) {
            // A null response or field passes nulls straight to the player.
            AudioPlayer.instance.setVidAuth(response?.data?.audio?.videoId, response?.data?.audio?.playAuth, true)
        }
    }

    /**
     * These empty handlers let subscribe use its four-argument form, so addDisposable receives
     * each subscription.
     */
    private object PlayAuthErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }
    }

    private object BaseResponseConsumer : Consumer<BaseResponse<Any>> {
        override fun accept(bean: BaseResponse<Any>?) {
        }
    }

    private object ThrowableConsumer : Consumer<Throwable> {
        override fun accept(bean: Throwable?) {
        }
    }

    private object EmptyAction : Action {
        override fun run() {
        }
    }

    /**
     * This is the completion handler for play-auth requests.
     */
    private object SaveEmptyAction : Action {
        override fun run() {
        }
    }

    private object CollectErrorConsumer : Consumer<Throwable> {
        override fun accept(p0: Throwable?) {
        }
    }

    /**
     * This is the completion handler for collection toggles.
     */
    private object CollectEmptyAction : Action {
        override fun run() {
        }
    }
}
