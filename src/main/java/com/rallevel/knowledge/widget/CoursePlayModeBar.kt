/*
 * Runs a small floating bar for the course audio that is playing. bind copies a PlayingCourseData
 * into the avatar, chapter, lecture and circular progress views, and a listener on the shared
 * AudioPlayer then keeps the play icon and progress current. Visibility has two layers:
 * shouldShow, which is saved back into AppHelper's playing course, decides whether the bar may
 * appear at all, while onScrolled slides it in or out with animations guarded by canToggle. The
 * close button hides the bar, pauses playback and reports the position as watch history. The
 * EventBus and player registrations made at construction are undone in onDetachedFromWindow.
 */
package com.rallevel.knowledge.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.TrackInfo
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.entity.PlayingCourseData
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.glide.GlideApp
import com.rallevel.knowledge.feature.course.CourseDetailActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.event.MessageEvent
import com.rallevel.player.widget.AudioPlayer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class CoursePlayModeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Whether the bar may appear at all; showBar refuses while this is false, and setBarVisible
     * stores it in the playing course so that a later bind with that course restores it.
     */
    private var shouldShow = false
    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null

    private var closeButton: ImageView? = null
    private var playStateIcon: ImageView? = null
    private var playStateLayout: RelativeLayout? = null
    private var lectureAvatar: ImageView? = null
    private var chapterNameText: TextView? = null
    private var lectureNameText: TextView? = null
    private var seekBar: CircleSeekBar? = null

    private var visibilityListener: VisibilityAnimationListener? = null

    private var playChangeListener: AudioPlayer.AudioPlayChangeListener? = null

    /**
     * Cleared while a show or hide animation runs and set back in onAnimationEnd, so scroll events
     * during an animation are ignored.
     */
    private var canToggle = true

    init {
        initViews()
    }

    private fun initViews() {
        // Registered here and unregistered in onDetachedFromWindow, as is the player listener.
        EventBus.getDefault().register(this)

        // Inflated without a parent and then added with addView, so the root takes FrameLayout's
        // default match-parent layout params rather than layout attributes from the XML.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_course_play_mode_bar, null, false)

        closeButton = view.findViewById(R.id.mIvCloseBtn)
        playStateIcon = view.findViewById(R.id.mIvPlayState)
        playStateLayout = view.findViewById(R.id.mRlPlayState)
        lectureAvatar = view.findViewById(R.id.mIvLectureAvatar)
        chapterNameText = view.findViewById(R.id.mTvCourseChapter)
        lectureNameText = view.findViewById(R.id.mTvCourseLecture)
        seekBar = view.findViewById(R.id.mCircleSeekBar)

        addView(view)

        initAnimations()

        bindListeners()
    }

    private fun bindListeners() {
        // Closing clears shouldShow, so scrolling cannot bring the bar back until a bind with
        // shouldShow true; the reported position is read after the pause.
        closeButton?.setOnClickListener {
            setBarVisible(false)
            visibility = View.GONE
            AudioPlayer.getInstance().pause()
            reportProgress(AppHelper.getPlayingCourse()?.courseDetailResponse)
        }

        playChangeListener = object : AudioPlayer.AudioPlayChangeListener {
            override fun onStateChanged2(state: Int) {
                refreshPlayIcon()
            }

            override fun onPrepared2() {
            }

            override fun onRenderingStart2() {
                // Re-enables the play/pause area that onCompletion2 disabled, once playback
                // renders again.
                playStateLayout?.isEnabled = true
            }

            override fun onError2(errorInfo: ErrorInfo?) {
            }

            override fun onInfo2(infoBean: InfoBean?) {
                // Both max and current are read from the player on each position report, so the
                // ring follows whatever audio is loaded rather than the values given to bind.
                if (infoBean?.code == InfoCode.CurrentPosition) {
                    seekBar?.setMaxProcess(AudioPlayer.getInstance().duration.toInt())
                    seekBar?.setCurProcess(AudioPlayer.getInstance().currentPosition.toInt())
                }
            }

            override fun onSeekComplete2() {
            }

            override fun onLoadingBegin2() {
            }

            override fun onLoadingProgress2(progress: Int, speed: Float) {
            }

            override fun onLoadingEnd2() {
            }

            override fun onCompletion2() {
                // When playback ends, the icon shows the play image and toggling is disabled until
                // onRenderingStart2.
                playStateIcon?.setImageResource(R.drawable.live_bofang)
                playStateLayout?.isEnabled = false
            }

            override fun onTrackChangedSuccess(trackInfo: TrackInfo?) {
            }

            override fun onTrackChangedFail(trackInfo: TrackInfo?, errorInfo: ErrorInfo?) {
            }

        }
        AudioPlayer.getInstance().addOnAudioPlayChangeListener(playChangeListener)

    }

    private fun initAnimations() {
        visibilityListener = VisibilityAnimationListener()
        // Both animations share one listener, which is told before each start which visibility to
        // leave when it ends.
        if (null == showAnimation) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.course_bar_show)
            showAnimation?.setAnimationListener(visibilityListener)
        }
        if (null == hideAnimation) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.course_bar_hide)
            hideAnimation?.setAnimationListener(visibilityListener)
        }
    }

    /**
     * Applies visibility at once, without animation, and persists the flag only when a playing
     * course is stored.
     */
    private fun setBarVisible(visible: Boolean) {
        shouldShow = visible
        if (null != AppHelper.getPlayingCourse()) {
            val playingCourse = AppHelper.getPlayingCourse()
            playingCourse?.shouldShow = shouldShow
            AppHelper.savePlayingCourse(playingCourse)

        }
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A null course hides the bar. Otherwise the course's saved shouldShow sets visibility
     * immediately, and the views are filled from its detail response.
     */
    fun bind(course: PlayingCourseData?) {
        if (null == course) {
            setBarVisible(false)
            return
        }

        setBarVisible(course.shouldShow)

        lectureAvatar?.let {
            GlideApp.with(it)
                    .asBitmap()
                    .load(course.courseDetailResponse?.coverUrl)
                    .placeholder(R.drawable.personal_avatar_def)
                    .into(it)
        }

        // The chapter is chosen by the response's position, or 0 when that is null; a null list,
        // entry or name leaves the text empty.
        chapterNameText?.setText(course.courseDetailResponse?.chapterInfo?.get(course.courseDetailResponse?.position ?: 0)?.name?.toString().orEmpty())
        lectureNameText?.setText(course.courseDetailResponse?.name)

        // These starting values stand until the player's next CurrentPosition report overwrites
        // them.
        seekBar?.setMaxProcess(course.playingAudioDuration.toInt())
        seekBar?.setCurProcess(course.playingAudioPos.toInt())

        playStateLayout?.setOnClickListener(ToggleClickListener)

        // The cast requires the bar to sit in an Activity context. A tap outside the play area
        // opens the detail page for the bound course id.
        setOnClickListener {
            (context as Activity).startActivity<CourseDetailActivity>("course_id" to course.playingCourseId)
        }

    }

    /**
     * States other than the two handled leave the icon unchanged.
     */
    fun refreshPlayIcon() {
        when (AudioPlayer.getInstance().state) {
            // playing
            3 -> {
                playStateIcon?.setImageResource(R.drawable.live_zanting)
            }
            // paused
            4 -> {
                playStateIcon?.setImageResource(R.drawable.live_bofang)
            }
        }
    }

    /**
     * Any upward scroll (negative dy) shows the bar, but a downward scroll hides it only above 20.
     * For example, dy = -3 shows it, dy = 15 changes nothing and dy = 25 hides it.
     */
    fun onScrolled(dy: Int) {
        if (dy < 0) {
            showBar()
        } else if (dy > 20) {
            hideBar()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        AudioPlayer.getInstance().removeOnAudioPlayChangeListener(playChangeListener)
    }

    /**
     * Starts only from GONE, with no animation running and shouldShow true; canToggle stays false
     * until onAnimationEnd.
     */
    private fun showBar() {
        if (visibility == View.GONE
                && canToggle
                && shouldShow) {
            canToggle = false
            visibilityListener?.setVisibleAfterAnimation(true)
            // Made visible before the animation starts, since a GONE view is not drawn and its
            // animation would never run.
            visibility = View.VISIBLE
            startAnimation(showAnimation)
        }
    }

    /**
     * Does not check shouldShow. The bar stays VISIBLE while sliding out and becomes GONE only in
     * onAnimationEnd.
     */
    private fun hideBar() {
        if (visibility == View.VISIBLE
                && canToggle) {
            canToggle = false
            visibilityListener?.setVisibleAfterAnimation(false)
            startAnimation(hideAnimation)
        }
    }

    inner class VisibilityAnimationListener : Animation.AnimationListener {

        /**
         * Set by showBar or hideBar just before the animation starts and read when it ends.
         */
        private var visibleAfterAnimation = false

        fun setVisibleAfterAnimation(visible: Boolean) {
            visibleAfterAnimation = visible
        }

        override fun onAnimationRepeat(animation: Animation?) {}

        /**
         * The animations only move the view; the final visibility is applied here once they
         * finish (showBar already made the bar visible to animate it), then toggling is allowed
         * again.
         */
        override fun onAnimationEnd(animation: Animation?) {
            visibility = if (visibleAfterAnimation) View.VISIBLE else View.GONE
            canToggle = true
        }

        override fun onAnimationStart(animation: Animation?) {}

    }

    @SuppressLint("CheckResult")
    private fun reportProgress(courseDetailResponse: CourseDetailResponse?) {
        if (null != AppHelper.getUserInfo()) {
            CourseApi.addWatchHistory(courseDetailResponse?.chapterInfo?.get(courseDetailResponse.position)?.id,
                    AudioPlayer.getInstance().currentPosition.toInt())
                    .subscribe(
                            { // success
                            },
                            {// error
                            },
                            {// complete
                            },
                            {// subscribe
                            }
                    )
        }
    }

    // No handling; keeps this class a valid EventBus subscriber.
    @Subscribe
    fun onMessageEvent(messageEvent: MessageEvent) {

    }

}
