/*
 * Wraps one process-wide Aliyun AliPlayer for audio behind a lazily created singleton, and
 * forwards each native player callback to the registered AudioPlayChangeListener objects. The
 * callbacks also keep local mirrors: state holds the last reported player state, and
 * currentPosition holds the last CurrentPosition info value. The control methods check or compute
 * from these mirrors instead of asking the player. setSource, or setVidAuth with autoPlay, stops
 * the player, sets the source and prepares it. release saves progress, frees the native player and
 * builds a new one at once, so the singleton stays usable and keeps its listeners.
 */
package com.rallevel.player.widget

import android.annotation.SuppressLint
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.VidAuth
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.base.app.BaseApplication

class AudioPlayer {

    /**
     * Replaced by a fresh instance on every release(), so a reference returned by getPlayer() goes
     * stale after that call.
     */
    private var player: AliPlayer? = null
    /**
     * Cleared by the error, completion and seek-complete callbacks; otherwise changed only through
     * setSeeking.
     */
    private var seeking = false
    /**
     * Created on the first add; it may hold null entries, which is why every dispatch uses ?. on
     * each element.
     */
    private var listeners: ArrayList<AudioPlayChangeListener?>? = null //播放监听
    private var vidAuth: VidAuth? = null
    /**
     * Mirrors the last state delivered by onStateChanged; release() resets it to IPlayer.idle.
     */
    var state = 0 // 播放器状态
        private set
    /**
     * Updated only by InfoCode.CurrentPosition events, so it lags behind the player; neither a new
     * source nor release() resets it.
     */
    var currentPosition = 0L //当前位置
        private set


    init {
        createPlayer()
    }

    /**
     * Called from init and again from release(), so every new native player gets the same callback
     * wiring.
     */
    private fun createPlayer() {
        player = AliPlayerFactory.createAliPlayer(BaseApplication.getInstance())

        player?.setOnPreparedListener {
            LogUtils.d(getTag(), "OnPreparedListener")
            // Copies the player's duration, narrowed to Int, into its mediaInfo so getMediaInfo()
            // readers see it; nothing is written when mediaInfo is null.
            player?.also { aliPlayer -> (aliPlayer.mediaInfo)?.duration = player?.duration?.toInt() ?: 0 }
            listeners?.forEach { it?.onPrepared2() }
        }

        player?.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener {
            override fun onChangedSuccess(info: TrackInfo?) {
                LogUtils.d(getTag(), "onTrackChangedSuccess")
                listeners?.forEach { it?.onTrackChangedSuccess(info) }
            }

            override fun onChangedFail(info: TrackInfo?, error: ErrorInfo?) {
                LogUtils.d(getTag(), "onTrackChangedFail")
                listeners?.forEach { it?.onTrackChangedFail(info, error) }

            }

        })
        player?.setOnInfoListener {
            if (it.code == InfoCode.CurrentPosition) {
                currentPosition = it.extraValue
            }
            // Every info event goes to listeners, position updates included.
            listeners?.forEach { listener -> listener?.onInfo2(it) }
        }


        player?.setOnErrorListener {
            LogUtils.d(getTag(), "OnError---errorCode=${it.code.value}---extra=${it.extra}---errorMsg=${it.msg}")
            seeking = false
            ToastUtils.showShort("播放出错")
            listeners?.forEach { listener -> listener?.onError2(it) }
        }
        player?.setOnStateChangedListener {
            println("state=$it")
            LogUtils.d(getTag(), "onStateChanged===$it")
            // Assigned before dispatch so listeners that read state see the new value.
            state = it
            listeners?.forEach { listener -> listener?.onStateChanged2(state) }
        }
        player?.setOnCompletionListener {
            LogUtils.d(getTag(), "OnCompletion")
            seeking = false
            listeners?.forEach { listener -> listener?.onCompletion2() }
        }

        player?.setOnRenderingStartListener {
            LogUtils.d(getTag(), "OnFirstFrameStart")
            listeners?.forEach { listener -> listener?.onRenderingStart2() }
        }


        player?.setOnSeekCompleteListener {
            LogUtils.d(getTag(), "OnSeekComplete")
            seeking = false
            listeners?.forEach { listener -> listener?.onSeekComplete2() }
        }


        player?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingEnd() {
                LogUtils.d(getTag(), "onLoadingEnd")
                listeners?.forEach { it?.onLoadingEnd2() }
            }

            override fun onLoadingBegin() {

                LogUtils.d(getTag(), "onLoadingBegin")
                listeners?.forEach { it?.onLoadingBegin2() }
            }

            override fun onLoadingProgress(percent: Int, kbps: Float) {
                LogUtils.d(getTag(), "onLoadingProgress=$percent")
                listeners?.forEach { it?.onLoadingProgress2(percent, kbps) }
            }
        })
    }

    companion object {
        /**
         * Java callers see this getter as instance(); getInstance and getLazyInstance return the
         * same object.
         */
        @get:JvmName("instance")
        val instance: AudioPlayer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AudioPlayer() }

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getLazyInstance() = instance
    }

    /**
     * 设置阿里云播放凭证
     *
     * @param vid 视频ID
     * @param playAuth 播放凭证
     * @param autoPlay 是否自动播放
     */
    fun setVidAuth(vid: String?, playAuth: String?, autoPlay: Boolean = false) {
        // Each call builds a new VidAuth. With autoPlay false, the credentials are only stored and
        // nothing is prepared.
        vidAuth = VidAuth()
        vidAuth?.vid = vid
        vidAuth?.playAuth = playAuth
        player?.setAutoPlay(autoPlay)
        if (autoPlay) openAndPrepare(vidAuth!!)
    }

    /**
     * 播放视频
     *
     * @param vidSts 视频信息
     */
    fun setSource(vidSts: VidAuth?) {
        vidAuth = vidSts
        // vidSts must be non-null; a null throws at the !!.
        openAndPrepare(vidAuth!!)
    }

    /**
     * 具体播放实现
     *
     * @param vidSts 视频信息<VidAuth>
     */
    private fun openAndPrepare(vidSts: VidAuth) {
        // Stopping first resets any current playback before the data source is switched.
        player?.stop()
        player?.setDataSource(vidSts)
        player?.prepare()
    }


    /**
     * 切换播放器的播放暂停状态，如果在播放，则暂停；如果暂停，则播放
     */
    fun togglePlayPause() {
        // Any other state, such as idle, stopped or completion, makes this a no-op.
        if (state == IPlayer.started) {
            player?.pause()
        } else if (state == IPlayer.paused || state == IPlayer.prepared) {
            player?.start()
        }
    }

    /**
     * 暂停视频播放
     */
    fun pause() {
        if (state == IPlayer.started || state == IPlayer.prepared) {
            player?.pause()
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        player?.stop()
    }

    /**
     * 释放播放器资源
     */
    fun release() {
        // Progress is saved only from started or completion; releasing while paused skips both the
        // save and the history report.
        if (state == IPlayer.started || state == IPlayer.completion) {
            val playingCourse = AppHelper.getPlayingCourse()
            playingCourse?.playingAudioPos = currentPosition
            AppHelper.savePlayingCourse(playingCourse)
            recordPlayback()
        }
        player?.stop()
        player?.release()
        // 单例在进程内继续使用：换一个新的播放器
        state = IPlayer.idle
        createPlayer()
    }

    @SuppressLint("CheckResult")
    private fun recordPlayback() {
        // Without user info, no history request is sent.
        AppHelper.getUserInfo()?:return
        val playingCourse = AppHelper.getPlayingCourse()
        // Every subscriber is empty, so success and failure are both ignored.
        CourseApi.addWatchHistory(playingCourse?.playingChapterId, 0)
                .subscribe({
                }, {
                }
                        , {
                }, {
        })
    }

    fun start() {
        // In started state this does nothing, which lets the seek methods call it without
        // restarting playback.
        if (state == IPlayer.prepared || state == IPlayer.paused) {
            player?.start()
        }
    }

    fun getMediaInfo(): MediaInfo? {
        return player?.mediaInfo
    }

    val duration: Long
        get() = player?.duration ?: 0

    fun getCurrentDefinition(): String? {
        return player?.currentTrack(TrackInfo.Type.TYPE_VOD)?.vodDefinition
    }

    fun getPlayer(): AliPlayer? {
        return player
    }

    /**
     * 设置播放器跳转进度
     *
     * @param position 跳转进度
     */
    fun seekTo(position: Long) {
        LogUtils.d(getTag(), "position=$position")
        // The seek is issued first; start() then resumes only from prepared or paused.
        player?.seekTo(position)
        start()
    }

    /**
     * 从当前位置向后跳转，不超过总时长
     *
     * @param position 跳转距离
     */
    fun seekForward(position: Int) {
        // Example: currentPosition 55000, step 10000, duration 60000 gives 65000, which is clamped
        // to 60000.
        var currentDuration = currentPosition + position

        if (player != null) {
            if (currentDuration >= (player?.duration ?: 0L)) {
                currentDuration = player?.duration ?: 0L
            }
            player?.seekTo(currentDuration)
        }
        start()

    }

    fun seekBackward(position: Int) {
        // Example: currentPosition 3000, step 5000 gives -2000, so the seek goes to 0.
        val currentDuration = currentPosition - position
        player?.seekTo(if (currentDuration > 0) currentDuration else 0L)
        start()
    }

    fun setSeeking(seeking: Boolean) {
        this.seeking = seeking
    }


    /**
     * Has one method for each forwarded player callback, twelve in all, and an implementer must
     * define every one.
     */
    interface AudioPlayChangeListener {
        fun onStateChanged2(state: Int)
        fun onLoadingProgress2(percent: Int, kbps: Float)
        fun onError2(errorInfo: ErrorInfo?)
        fun onInfo2(infoBean: InfoBean?)
        fun onTrackChangedSuccess(info: TrackInfo?)
        fun onTrackChangedFail(info: TrackInfo?, error: ErrorInfo?)
        fun onPrepared2()
        fun onLoadingEnd2()
        fun onRenderingStart2()
        fun onCompletion2()
        fun onSeekComplete2()
        fun onLoadingBegin2()
    }

    /**
     * Duplicates are allowed: a listener added twice gets each callback twice.
     */
    fun addOnAudioPlayChangeListener(listener: AudioPlayChangeListener?) {
        if (listeners == null) listeners = ArrayList()
        listeners?.add(listener)
    }

    fun removeOnAudioPlayChangeListener(listener: AudioPlayChangeListener?) {
        // ArrayList.remove drops only the first matching entry.
        listeners?.remove(listener)
    }
}
