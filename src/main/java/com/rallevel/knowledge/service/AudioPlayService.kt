/*
 * Runs a started, unbound service that keeps an ongoing custom notification in step with the
 * shared AudioPlayer instance and turns taps on its buttons into playback actions. onCreate builds
 * the notification and its RemoteViews once, then registers the service as a play-change listener.
 * Each later start intent is routed by its action string through handleAction. Previous and next
 * move the chapter index held in AppHelper's playing-course record, fetch a play auth for that
 * chapter, and then either post the index to an open CourseDetailActivity or load the audio and
 * rewrite the record. All network subscriptions go into one CompositeDisposable that onDestroy
 * disposes.
 */
package com.rallevel.knowledge.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.nativeclass.TrackInfo
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.NotificationTarget
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.entity.PlayingCourseData
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.feature.course.CourseDetailActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.event.MessageEvent
import com.rallevel.player.widget.AudioPlayer
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

class AudioPlayService : Service(), AudioPlayer.AudioPlayChangeListener {

    /**
     * Comes from AudioPlayer.getLazyInstance, the same call recordPlayingChapter uses to read
     * duration and position.
     */
    private var audioPlayer: AudioPlayer? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Built once in createNotification and re-posted under notificationId by updateNotification;
     * the Glide target in updateRemoteViews re-posts it too.
     */
    private var notification: Notification? = null
    /**
     * Created lazily in getRemoteViews, so the button intents are bound once and later updates
     * change only text and images.
     */
    private var remoteViews: RemoteViews? = null
    private var disposables: CompositeDisposable? = null
    /**
     * The same id is used for notify and cancel, so the close and stop actions remove exactly this
     * notification.
     */
    private val notificationId = 1192

    // 不支持绑定，始终返回 null
    fun resolveBinder(intent: Intent?) : Void? { return null }

    override fun onBind(intent: Intent?): IBinder? {
        return resolveBinder(intent) as IBinder?
    }

    override fun onCreate() {
        super.onCreate()
        // The notification must exist before any updateNotification call, because
        // updateRemoteViews passes it to the Glide target.
        createNotification()
        disposables = CompositeDisposable()
        audioPlayer = AudioPlayer.getLazyInstance()
        // From here on, the player calls back into this service, for example through
        // onRenderingStart2.
        audioPlayer?.addOnAudioPlayChangeListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, which Android delivers when it recreates a sticky service, is skipped;
        // START_STICKY asks for that recreation after the process is killed.
        intent?.let { handleAction(it) }
        return Service.START_STICKY;
    }

    override fun onRenderingStart2() {
        // The notification is refreshed first. When no CourseDetailActivity is in the back stack,
        // a watch-history entry at position 0 is then sent.
        updateNotification()
        if (!ActivityUtils.isActivityExistsInStack(CourseDetailActivity::class.java)) {
            requestPlayAuth(0)
        }
    }

    /**
     * 处理通知栏的事件
     */
    private fun handleAction(intent: Intent) {
        // Actions arrive from the PendingIntents built by buildActionIntent. Unknown or null
        // actions fall into the empty else branch.
        when (intent.action) {
            // 开始或者暂停
            ACTION_TOGGLE -> {
                // 更新通知栏
                updateNotification()
            }
            // 关闭按钮
            ACTION_CLOSE -> {
                // Close only pauses and removes the notification; the service itself keeps
                // running.
                audioPlayer?.pause()
                notificationManager?.cancel(notificationId)
            }
            // 上一首
            ACTION_PLAY_LAST -> {
                val data = AppHelper.getPlayingCourse()
                val courseDetailResponse = data?.courseDetailResponse
                // A missing record counts as index 0, so previous gives -1 and does nothing.
                var position = courseDetailResponse?.position ?: 0
                position -= 1
                // Example: index 2 becomes 1 and that chapter is started, while index 0 becomes -1
                // and the tap is ignored.
                if (position >= 0) {
                    courseDetailResponse?.position = position
                    startPlayback(courseDetailResponse)
                }
            }
            // 下一首
            ACTION_PLAY_NEXT -> {
                val data = AppHelper.getPlayingCourse()
                val courseDetailResponse = data?.courseDetailResponse
                var position = courseDetailResponse?.position ?: 0
                position += 1
                // Bounded by the chapter count. With 3 chapters, index 1 moves to 2, but index 2
                // would give 3 and is ignored; a missing list counts as size 0, so nothing
                // happens.
                if (position < (courseDetailResponse?.chapterInfo?.size ?: 0)) {
                    // The new index is written into the response before startPlayback, which reads
                    // it to pick the chapter.
                    courseDetailResponse?.position = position
                    startPlayback(courseDetailResponse)
                }
            }
            ACTION_TOGGLE_SELF -> {
                // 状态 3：正在播放
                if (audioPlayer != null && audioPlayer!!.state == 3) {
                    audioPlayer?.pause()
                    if (!ActivityUtils.isActivityExistsInStack(CourseDetailActivity::class.java)) {
                        // If no detail screen is open, the paused position, narrowed to Int, is
                        // sent as watch history; a missing player gives 0.
                        requestPlayAuth(audioPlayer?.currentPosition?.toInt() ?: 0)
                    }
                } else {
                    audioPlayer?.start()
                }
                // This refresh runs after the state change, so updateRemoteViews picks the icon
                // matching the new state.
                updateNotification()
                EventBus.getDefault().post(MessageEvent(1107))
            }
            ACTION_STOP_SERVICE -> {
                // Unlike close, this also stops the service, which then runs onDestroy.
                notificationManager?.cancel(notificationId)
                stopSelf()
            }
            else -> {}
        }
    }

    /**
     * 记录正在播放的课程章节信息
     */
    private fun recordPlayingChapter(chapterIndex: Int) {
        val data = AppHelper.getPlayingCourse()
        val courseDetailResponse = data?.courseDetailResponse
        // A fresh record is built from the saved one plus the player's current duration and
        // position, marked to be shown, and given chapterIndex as its position before it is saved
        // and an event is posted.
        val playingCourseData = PlayingCourseData()
        playingCourseData.courseDetailResponse = courseDetailResponse
        playingCourseData.playingCourseId = data?.playingCourseId ?: 0
        playingCourseData.playingAudioDuration = AudioPlayer.getLazyInstance().duration
        playingCourseData.playingAudioPos = AudioPlayer.getLazyInstance().currentPosition
        // A missing record or chapter list gives chapter id 0.
        playingCourseData.playingChapterId = courseDetailResponse?.chapterInfo?.get(chapterIndex)?.id ?: 0
        playingCourseData.shouldShow = true
        playingCourseData.courseDetailResponse?.position = chapterIndex
        AppHelper.savePlayingCourse(playingCourseData)
        EventBus.getDefault().post(MessageEvent(246))
    }

    override fun onDestroy() {
        // Disposing cancels any pending play-auth or watch-history calls whose subscriptions were
        // collected here.
        disposables?.dispose()
        disposables = null
        // Unregistering stops the shared player from calling back into a destroyed service.
        audioPlayer?.removeOnAudioPlayChangeListener(this)
        super.onDestroy()
    }

    override fun stopService(name: Intent?): Boolean {
        audioPlayer?.removeOnAudioPlayChangeListener(this)
        return super.stopService(name)
    }

    @SuppressLint("CheckResult")
    private fun startPlayback(courseDetailResponse: CourseDetailResponse?) {
        // The chapter id is read at the response's current position, which the previous or next
        // branch has just set; a null response gives id 0.
        val firstChapterId = courseDetailResponse?.chapterInfo?.get(courseDetailResponse.position)?.id ?: 0
        // The play auth is requested for that chapter as type COURSE. Errors and completion are
        // ignored.
        CourseApi.fetchPlayAuth(firstChapterId, "COURSE")
                .subscribe({ response ->
                    // 更新详情界面
                    if (ActivityUtils.isActivityExistsInStack(CourseDetailActivity::class.java)) {
                        // With a detail screen open, only the new index is posted over EventBus
                        // and the player is not touched. Otherwise the chapter is recorded and the
                        // audio is loaded from the returned videoId and playAuth.
                        EventBus.getDefault().post(MessageEvent(3198, courseDetailResponse?.position ?: 0))
                    } else {
                        recordPlayingChapter(courseDetailResponse?.position ?: 0)
                        audioPlayer?.setVidAuth(response.data?.audio?.videoId, response.data?.audio?.playAuth, true)
                    }

                }, {}, {}, {
                    // The onSubscribe callback stores the subscription so that onDestroy can
                    // dispose it.
                    disposables?.add(it)
                })
    }

    /**
     * 添加观看记录
     */
    @SuppressLint("CheckResult")
    private fun requestPlayAuth(position: Int) {
        // Sent only for a logged-in user. It reports the current chapter id and the given
        // position: 0 from onRenderingStart2, or the paused position from the toggle. Results are
        // ignored.
        if (AppHelper.getUserInfo() != null) {
            val data = AppHelper.getPlayingCourse()
            val courseDetailResponse = data?.courseDetailResponse
            // This is null when no course is saved, and it is passed on as is.
            val currentChapterId = courseDetailResponse?.let { it.chapterInfo?.get(it.position)?.id }
            CourseApi.addWatchHistory(currentChapterId, position)
                    .subscribe({

                    }, {

                    }, {

                    }, {
                        disposables?.add(it)
                    })
        }
    }

    /**
     * 设置RemoteView数据
     */
    private fun updateNotification() {
        // The RemoteViews are changed in place, and then the same notification is re-posted so the
        // changes show.
        updateRemoteViews(remoteViews)
        notificationManager?.notify(notificationId, notification)
    }

    /**
     * 创建普通通知
     */
    private fun createNotification() {
        notificationManager = getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
        // 点击事件，跳进详情
        val pendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, CourseDetailActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        // 创建通知
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O onward, and this channel id must match the one
            // given to the builder below.
            val channel = NotificationChannel("WuYunXueYuan", "wuyunxueyuan", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager?.createNotificationChannel(channel)
        }
        notification = NotificationCompat.Builder(this, "WuYunXueYuan") // Id
                .setSmallIcon(R.mipmap.ic_launcher) // 小图标
                .setAutoCancel(false) // 点击是否取消
                .setWhen(System.currentTimeMillis()) // 通知时间
                .setContentIntent(pendingIntent) // 跳转
                .setCustomContentView(getRemoteViews())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .build()
    }

    /**
     * 创建RemoteView
     */
    private fun getRemoteViews(): RemoteViews? {
        if (remoteViews == null) {
            remoteViews = RemoteViews(packageName, R.layout.view_remote_audio_player)
            bindRemoteViewActions(remoteViews)
        }
        return remoteViews
    }

    /**
     * 设置RemoteView事件
     */
    private fun bindRemoteViewActions(remoteViews: RemoteViews?) {
        remoteViews?.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close)
        remoteViews?.setImageViewResource(R.id.image_view_play_last, R.drawable.ic_remote_view_play_last)
        remoteViews?.setImageViewResource(R.id.image_view_play_next, R.drawable.ic_remote_view_play_next)

        // Each button sends its action back to this service's onStartCommand.
        remoteViews?.setOnClickPendingIntent(R.id.button_close, buildActionIntent(ACTION_CLOSE))
        remoteViews?.setOnClickPendingIntent(R.id.button_play_last, buildActionIntent(ACTION_PLAY_LAST))
        remoteViews?.setOnClickPendingIntent(R.id.button_play_next, buildActionIntent(ACTION_PLAY_NEXT))
        remoteViews?.setOnClickPendingIntent(R.id.button_play_toggle, buildActionIntent(ACTION_TOGGLE_SELF))
    }

    /**
     * 更新RemoteView
     */
    private fun updateRemoteViews(remoteViews: RemoteViews?) {
        val data = AppHelper.getPlayingCourse()
        val courseDetailResponse = data?.courseDetailResponse
        // Without a saved course nothing is changed, so the view keeps its last content.
        if (courseDetailResponse == null) return;
        remoteViews?.setTextViewText(R.id.text_view_title,
                courseDetailResponse?.chapterInfo?.get(courseDetailResponse.position)?.name)
        remoteViews?.setTextViewText(R.id.text_view_desc, courseDetailResponse?.name)
        // Shows the pause icon while playing and the play icon otherwise.
        remoteViews?.setImageViewResource(R.id.image_view_play_toggle,
                if (audioPlayer != null && audioPlayer!!.state == 3) R.drawable.ic_remote_view_pause
                else R.drawable.ic_remote_view_play)
        // The cover loads asynchronously. When it arrives, NotificationTarget sets the bitmap into
        // image_view_album and re-posts the notification under notificationId.
        Glide.with(this)
                .asBitmap()
                .load(courseDetailResponse.coverUrl)
                .into(NotificationTarget(this, R.id.image_view_album, this.remoteViews, notification, notificationId))
    }

    /**
     * 获取ActionIntent
     */
    private fun buildActionIntent(action: String): PendingIntent {
        // All actions share request code 0, and their distinct action strings keep the
        // PendingIntents apart.
        return PendingIntent.getService(this, 0, Intent(action).setPackage(packageName), 0)
    }

    /**
     * The remaining player callbacks are required by the listener interface and do nothing here.
     */
    override fun onError2(errorInfo: ErrorInfo?) {

    }

    override fun onInfo2(infoBean: InfoBean?) {

    }

    override fun onTrackChangedSuccess(trackInfo: TrackInfo?) {

    }

    override fun onTrackChangedFail(trackInfo: TrackInfo?, errorInfo: ErrorInfo?) {

    }

    override fun onStateChanged2(newState: Int) {

    }

    override fun onLoadingProgress2(percent: Int, netSpeed: Float) {

    }

    override fun onPrepared2() {

    }

    override fun onLoadingEnd2() {

    }

    override fun onLoadingBegin2() {

    }

    override fun onCompletion2() {

    }

    override fun onSeekComplete2() {

    }

    /**
     * These action strings are shared between the notification buttons and handleAction.
     */
    companion object {
        private const val ACTION_CLOSE = "com.rallevel.knowledge.ACTION.CLEAR_NOTIFICATION"
        private const val ACTION_TOGGLE = "com.rallevel.knowledge.ACTION.TOGGLE"
        private const val ACTION_PLAY_LAST = "com.rallevel.knowledge.ACTION.PLAY_LAST"
        private const val ACTION_PLAY_NEXT = "com.rallevel.knowledge.ACTION.PLAY_NEXT"
        private const val ACTION_STOP_SERVICE = "com.rallevel.knowledge.ACTION.STOP_SERVICE"
        private const val ACTION_TOGGLE_SELF = "com.rallevel.knowledge.ACTION.TOGGLE_SELF"
    }

}
