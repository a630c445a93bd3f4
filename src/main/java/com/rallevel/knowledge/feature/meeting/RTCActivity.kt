/*
 * Runs a video-call screen on the TRTC SDK: it asks for storage, camera and microphone permission,
 * then binds its views, enters the room and starts local audio and preview as its flags allow.
 * Control buttons toggle the mic, camera, front/back lens and debug overlay, and keep their on/off
 * state in each button's isSelected flag. Remote video is tracked through an SDK listener holding
 * only a weak reference to the activity, which maps joining users onto six fixed view slots.
 * Leaving goes through a dialog that sends a leave request and exits the SDK room; the SDK's exit
 * callback then tears down the shared instance and finishes the activity.
 */
package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.MeetingApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.meeting.RoomEntity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.dialog.LeaveRoomDialog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_rtc.*
import java.lang.ref.WeakReference

/**
 * Screen lifecycle: initData reads the intent, permission grant triggers initViews2 then
 * startRoom, and exit runs either through the exit dialog plus the SDK's onExitRoom callback or
 * through onDestroy when the SDK instance is still held.
 */
class RTCActivity : WUBaseActivity() {

    /**
     * Shared SDK instance; non-null only between startRoom and teardown in onExitRoom or
     * onDestroy, and every use goes through ?. so calls after teardown do nothing.
     */
    private var trtcCloud: TRTCCloud? = null

    private var userCount = 0

    /**
     * Cycles 0, 1, 2 and is passed straight to showDebugView.
     */
    private var debugViewMode = 0

    private var roomId: String? = null
    private var userId: String? = null
    private var userSig: String? = null
    private var defaultRole = 20

    /**
     * Start-up flags read once by startRoom; the camera starts off and the mic starts on unless
     * the room settings say otherwise.
     */
    private var audioEnabled = true
    private var videoEnabled = false
    private var roomEntity: RoomEntity? = null

    /**
     * Lens used when local preview is (re)started; kept in step with the switch-camera button by
     * switchCamera.
     */
    private var frontCamera = true

    /**
     * Remote users with available video, in arrival order; position i is shown in videoViews[i].
     */
    private val remoteUserIds = ArrayList<String>()
    /**
     * The six remote video slots, filled once by initViews2 in layout order.
     */
    private val videoViews = ArrayList<TXCloudVideoView>()

    override fun getLayoutId(): Int {
        return R.layout.activity_rtc
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    /**
     * Reads user id, signature and room id from the intent before asking for permissions, because
     * startRoom uses them only once permission is granted.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Keeps the display awake for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        BarUtils.setStatusBarColor(mFakeStatusBar, 0)

        userId = intent?.getStringExtra("user_id")
        userSig = intent?.getStringExtra("user_sig")
        roomId = intent?.getStringExtra("room_id")
        // Nothing else starts here; the room is entered only from the permission grant callback.
        requestPermissions()
    }

    private fun requestPermissions() {
        PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA, PermissionConstants.MICROPHONE)
                .rationale(RationaleListener.instance)
                .callback(object : PermissionUtils.SimpleCallback {
                    // initViews2 must run before startRoom so videoViews is filled before entering
                    // the room can deliver remote video callbacks that index into it.
                    override fun onGranted() {
                        initViews2()
                        startRoom()
                    }

                    // On denial the activity stays open with a toast, no room entered and no SDK
                    // instance created.
                    override fun onDenied() {
                        ToastUtils.showShort(R.string.rtc_permisson_error_tip)
                    }

                })
                .request()
    }

    private fun initViews2() {
        mTvTitle.text = roomId
        mIvBack.setOnClickListener { showExitDialog() }
        mIvSwitchCamera.setOnClickListener { switchCamera() }
        mIvMuteAudio.setOnClickListener { toggleAudio() }
        mIvMuteVideo.setOnClickListener { toggleVideo() }
        mIvLogInfo.setOnClickListener { toggleDebugView() }

        // The casts fix the slot order: slot 0 is mCloudVideoView1, and so on through slot 5.
        videoViews.add(mCloudVideoView1 as TXCloudVideoView)
        videoViews.add(mCloudVideoView2 as TXCloudVideoView)
        videoViews.add(mCloudVideoView3 as TXCloudVideoView)
        videoViews.add(mCloudVideoView4 as TXCloudVideoView)
        videoViews.add(mCloudVideoView5 as TXCloudVideoView)
        videoViews.add(mCloudVideoView6 as TXCloudVideoView)

    }

    /**
     * Each tap advances the mode by one and wraps, e.g. 2 becomes (2 + 1) % 3 = 0.
     */
    private fun toggleDebugView() {
        debugViewMode = (debugViewMode + 1) % 3
        trtcCloud?.showDebugView(debugViewMode)
    }

    /**
     * isSelected true means the camera is off, so a tap restarts preview with the current lens, or
     * stops it and shows the muted overlay, then flips the flag.
     */
    private fun toggleVideo() {
        val muted = mIvMuteVideo.isSelected
        if (muted) {
            trtcCloud?.startLocalPreview(frontCamera, mMainCloudVideoView)
            mIvMuteVideo.setImageResource(R.mipmap.rtc_camera_on)
            mLlMuteVideoShow.visibility = View.GONE
        } else {
            trtcCloud?.stopLocalPreview()
            mIvMuteVideo.setImageResource(R.mipmap.rtc_camera_off)
            mLlMuteVideoShow.visibility = View.VISIBLE
        }
        mIvMuteVideo.isSelected = !muted
    }

    /**
     * Same pattern as toggleVideo: isSelected true means the mic is muted, and the flag is flipped
     * after the SDK call.
     */
    private fun toggleAudio() {
        val muted = mIvMuteAudio.isSelected
        if (muted) {
            trtcCloud?.startLocalAudio()
            mIvMuteAudio.setImageResource(R.mipmap.rtc_mic_on)
        } else {
            trtcCloud?.stopLocalAudio()
            mIvMuteAudio.setImageResource(R.mipmap.rtc_mic_off)
        }
        mIvMuteAudio.isSelected = !muted
    }

    /**
     * The button's isSelected is read before it is flipped, so it holds "back lens in use". From
     * the start (false) the first tap sets frontCamera false and selected true; the second sets
     * frontCamera true and selected false.
     */
    private fun switchCamera() {
        trtcCloud?.switchCamera()
        val frontCamera = mIvSwitchCamera.isSelected
        this.frontCamera = frontCamera
        mIvSwitchCamera.isSelected = !frontCamera
    }


    override fun initViews() {
    }

    /**
     * Runs only while the SDK instance is still held, i.e. onExitRoom has not already torn it
     * down.
     */
    override fun onDestroy() {
        // stopAndExit runs first because it reaches the SDK through trtcCloud, which is nulled two
        // lines later; the listener is cleared before destroying so this activity gets no further
        // callbacks.
        trtcCloud?.let {
            stopAndExit()
            it.setListener(null)
            trtcCloud = null
            TRTCCloud.destroySharedInstance()
        }
        super.onDestroy()
    }

    /**
     * Creates the shared SDK instance, attaches the weak-reference listener, enters the room as an
     * anchor in video-call scene, then sets local audio, camera, beauty and encoder state.
     */
    private fun startRoom() {
        trtcCloud = TRTCCloud.sharedInstance(applicationContext)
        trtcCloud?.setListener(ActivityCloudListener(this))

        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = 0 // SDKAppID of the TRTC application
        params.userId = userId
        // A null room id becomes room 0; a non-numeric one makes toInt throw
        // NumberFormatException.
        params.roomId = roomId?.toInt()?:0
        params.userSig = userSig
        params.role = TRTCCloudDef.TRTCRoleAnchor
        trtcCloud?.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)

        // With room settings present, a user other than the owner whose room has soundStatus 1
        // starts muted (toast plus selected mic button) and no local audio is started; everyone
        // else gets local audio with the mic button shown on.
        if (audioEnabled) {
            if (roomEntity != null) {
                val userId: Long? = AppHelper.getUserId()
                if (userId != roomEntity?.ownerId && roomEntity?.soundStatus == 1) {
                    ToastUtils.showShort("主持人已将您静音")
                    mIvMuteAudio.setImageResource(R.mipmap.rtc_mic_off)
                    mIvMuteAudio.isSelected = true
                } else {
                    trtcCloud?.startLocalAudio()
                    mIvMuteAudio.setImageResource(R.mipmap.rtc_mic_on)
                    mIvMuteAudio.isSelected = false
                }
            } else {
                trtcCloud?.startLocalAudio()
            }
        } else {
            mIvMuteAudio.setImageResource(R.mipmap.rtc_mic_off)
            mIvMuteAudio.isSelected = true
        }
        // When video is off at start the button is marked selected, so the first tap in
        // toggleVideo starts the preview.
        if (videoEnabled) {
            trtcCloud?.startLocalPreview(frontCamera, mMainCloudVideoView)
        } else {
            mIvMuteVideo.setImageResource(R.mipmap.rtc_camera_off)
            mLlMuteVideoShow.visibility = View.VISIBLE
            mIvMuteVideo.isSelected = true
        }
        // Applied only when the SDK exposes a beauty manager.
        trtcCloud?.beautyManager?.let {
            it.setBeautyStyle(1)
            it.setBeautyLevel(5)
            it.setWhitenessLevel(1)//美白
        }

        // Encoder is set to 640x360 in portrait orientation at 15 fps with a bitrate value of 550.
        val param = TRTCCloudDef.TRTCVideoEncParam()
        param.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360
        param.videoFps = 15
        param.videoBitrate = 550
        param.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT

        trtcCloud?.setVideoEncoderParam(param)
    }


    override fun onBackClick() {
        showExitDialog()
    }

    /**
     * Both dialog choices, leave and end, take the same exitRoom path.
     */
    private fun showExitDialog() {

        LeaveRoomDialog(this, object : LeaveRoomDialog.LeaveRoomListener {
            override fun onLeaveRoom() {
                exitRoom()
            }

            override fun onEndRoom() {
                exitRoom()
            }

        }).show()
    }

    /**
     * The server leave call is fire-and-forget with no-op handlers, and the SDK exit runs right
     * away without waiting for the reply.
     */
    @SuppressLint("CheckResult")
    private fun exitRoom() {
        MeetingApi.leaveRoom(roomId)
                .subscribe(ResponseConsumer.instance, ErrorConsumer.instance, EmptyAction.instance, DisposableConsumer.instance)

        stopAndExit()
    }

    /**
     * Stops local capture before leaving; the exit result arrives later through onExitRoom, which
     * finishes the activity.
     */
    private fun stopAndExit() {
        trtcCloud?.stopLocalAudio()
        trtcCloud?.stopLocalPreview()
        trtcCloud?.exitRoom()
    }

    /**
     * Forwards SDK events to the activity; most only log, while error, exit and video-availability
     * events change activity state.
     */
    private class ActivityCloudListener internal constructor(activity: RTCActivity) : TRTCCloudListener() {
        /**
         * Weak so the SDK-held listener does not keep a finished activity alive; each callback
         * re-reads get() and does nothing through ?. once it is cleared.
         */
        private val activityRef = WeakReference(activity)

        override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {
            LogUtils.d("RTCActivity", "sdk callback onError")
            ToastUtils.showShort("onError: $errMsg[$errCode]")
            // Only this error code triggers stopping capture and leaving the room; any other error
            // is shown as a toast only.
            if (errCode == -3301) {
                activityRef.get()?.stopAndExit()
            }
        }

        override fun onEnterRoom(result: Long) {
            super.onEnterRoom(result)
            LogUtils.d("RTCActivity", "onEnterRoom---$result")
        }

        /**
         * Final teardown after the SDK leaves the room: clears the listener and reference,
         * destroys the shared instance and closes the screen, so the later onDestroy sees null and
         * skips its own teardown.
         */
        override fun onExitRoom(reason: Int) {
            super.onExitRoom(reason)
            LogUtils.d("RTCActivity", "onExitRoom")

            activityRef.get()?.trtcCloud?.setListener(null)
            activityRef.get()?.trtcCloud = null
            TRTCCloud.destroySharedInstance()
            activityRef.get()?.finish()
        }

        override fun onSwitchRole(errCode: Int, errMsg: String) {
            super.onSwitchRole(errCode, errMsg)
            LogUtils.d("RTCActivity", "onSwitchRole")
        }

        override fun onConnectOtherRoom(userId: String, errCode: Int, errMsg: String) {
            super.onConnectOtherRoom(userId, errCode, errMsg)
            LogUtils.d("RTCActivity", "onConnectOtherRoom")
        }

        override fun onDisConnectOtherRoom(errCode: Int, errMsg: String) {
            super.onDisConnectOtherRoom(errCode, errMsg)
            LogUtils.d("RTCActivity", "onDisConnectOtherRoom")
        }

        override fun onWarning(warningCode: Int, warningMsg: String, extraInfo: Bundle) {
            super.onWarning(warningCode, warningMsg, extraInfo)
            LogUtils.d("RTCActivity", "onWarning")
        }

        override fun onStatistics(statistics: TRTCStatistics) {
            super.onStatistics(statistics)
            LogUtils.d("RTCActivity", "onStatistics")
        }

        override fun onSendFirstLocalVideoFrame(streamtype: Int) {
            super.onSendFirstLocalVideoFrame(streamtype)
            LogUtils.d("RTCActivity", "onSendFirstLocalVideoFrame")
        }

        override fun onSendFirstLocalAudioFrame() {
            super.onSendFirstLocalAudioFrame()
            LogUtils.d("RTCActivity", "onSendFirstLocalAudioFrame")
        }

        override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
            super.onNetworkQuality(localQuality, remoteQuality)
            LogUtils.d("RTCActivity", "onNetworkQuality")
        }

        override fun onConnectionLost() {
            super.onConnectionLost()
            LogUtils.d("RTCActivity", "onConnectionLost")
        }

        override fun onTryToReconnect() {
            super.onTryToReconnect()
            LogUtils.d("RTCActivity", "onTryToReconnect")
        }

        override fun onConnectionRecovery() {
            super.onConnectionRecovery()
            LogUtils.d("RTCActivity", "onConnectionRecovery")
        }

        override fun onSpeedTest(currentResult: TRTCCloudDef.TRTCSpeedTestResult, finishedCount: Int, totalCount: Int) {
            super.onSpeedTest(currentResult, finishedCount, totalCount)
            LogUtils.d("RTCActivity", "onSpeedTest")
        }

        override fun onCameraDidReady() {
            super.onCameraDidReady()
            LogUtils.d("RTCActivity", "onCameraDidReady")
        }

        override fun onMicDidReady() {
            super.onMicDidReady()
            LogUtils.d("RTCActivity", "onMicDidReady")
        }

        override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
            super.onUserVoiceVolume(userVolumes, totalVolume)
            LogUtils.d("RTCActivity", "onUserVoiceVolume")
        }

        override fun onRemoteUserEnterRoom(userId: String) {
            super.onRemoteUserEnterRoom(userId)
            LogUtils.d("RTCActivity", "onRemoteUserEnterRoom")
        }

        override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
            super.onRemoteUserLeaveRoom(userId, reason)
            LogUtils.d("RTCActivity", "onRemoteUserLeaveRoom")
        }

        /**
         * Keeps remoteUserIds as a set: an available event for a known id or an unavailable event
         * for an unknown id is ignored, otherwise the list changes and all slots are redrawn.
         */
        override fun onUserVideoAvailable(userId: String, available: Boolean) {
            LogUtils.d("RTCActivity", "onUserVideoAvailable userId $userId, mUserCount ${activityRef.get()?.userCount},available $available")
            // If the activity is gone the index falls back to 0, so an available event returns
            // early and an unavailable event runs only ?. calls that do nothing.
            val index = activityRef.get()?.remoteUserIds?.indexOf(userId) ?: 0
            if (available) {
                if (index != -1) return
                activityRef.get()?.remoteUserIds?.add(userId)
                refreshVideoViews()
            } else {
                if (index == -1) return
                // The remote view is stopped before the id is removed, because removing it shifts
                // later users into earlier slots.
                activityRef.get()?.trtcCloud?.stopRemoteView(userId)
                activityRef.get()?.remoteUserIds?.removeAt(index)
                refreshVideoViews()
            }
        }

        override fun onUserSubStreamAvailable(userId: String, available: Boolean) {
            super.onUserSubStreamAvailable(userId, available)
            LogUtils.d("RTCActivity", "onUserSubStreamAvailable")
        }

        override fun onUserEnter(userId: String) {
            super.onUserEnter(userId)
            LogUtils.d("RTCActivity", "onUserEnter")
        }

        override fun onUserExit(userId: String, reason: Int) {
            super.onUserExit(userId, reason)
            LogUtils.d("RTCActivity", "onUserExit")
        }

        override fun onUserAudioAvailable(userId: String, available: Boolean) {
            super.onUserAudioAvailable(userId, available)
            LogUtils.d("RTCActivity", "onUserAudioAvailable")
        }

        override fun onFirstVideoFrame(userId: String, streamType: Int, width: Int, height: Int) {
            super.onFirstVideoFrame(userId, streamType, width, height)
            LogUtils.d("RTCActivity", "onFirstVideoFrame")
        }

        override fun onFirstAudioFrame(userId: String) {
            super.onFirstAudioFrame(userId)
            LogUtils.d("RTCActivity", "onFirstAudioFrame")
        }

        override fun onSetMixTranscodingConfig(errCode: Int, errMsg: String) {
            super.onSetMixTranscodingConfig(errCode, errMsg)
            LogUtils.d("RTCActivity", "onRemoteUserLeaveRoom")
        }


        override fun onStartPublishCDNStream(errCode: Int, errMsg: String) {
            super.onStartPublishCDNStream(errCode, errMsg)
            LogUtils.d("RTCActivity", "onStartPublishCDNStream")
        }

        override fun onStopPublishCDNStream(errCode: Int, errMsg: String) {
            super.onStopPublishCDNStream(errCode, errMsg)
            LogUtils.d("RTCActivity", "onStopPublishCDNStream")
        }

        override fun onAudioEffectFinished(effectId: Int, code: Int) {
            super.onAudioEffectFinished(effectId, code)
            LogUtils.d("RTCActivity", "onAudioEffectFinished")
        }

        override fun onStartPublishing(err: Int, errMsg: String) {
            super.onStartPublishing(err, errMsg)
            LogUtils.d("RTCActivity", "onStartPublishing")
        }


        override fun onStopPublishing(err: Int, errMsg: String) {
            super.onStopPublishing(err, errMsg)
            LogUtils.d("RTCActivity", "onStopPublishing")
        }


        override fun onRecvSEIMsg(userId: String, message: ByteArray) {
            super.onRecvSEIMsg(userId, message)
            LogUtils.d("RTCActivity", "onRecvSEIMsg")
        }

        override fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {
            super.onAudioRouteChanged(newRoute, oldRoute)
            LogUtils.d("RTCActivity", "onAudioRouteChanged")
        }

        override fun onRecvCustomCmdMsg(userId: String, cmdId: Int, seq: Int, message: ByteArray) {
            super.onRecvCustomCmdMsg(userId, cmdId, seq, message)
            LogUtils.d("RTCActivity", "onRecvCustomCmdMsg")
        }

        override fun onMissCustomCmdMsg(userId: String, cmdId: Int, errCode: Int, missed: Int) {
            super.onMissCustomCmdMsg(userId, cmdId, errCode, missed)
            LogUtils.d("RTCActivity", "onMissCustomCmdMsg")
        }

        /**
         * Redraws all six slots from remoteUserIds: with two users, slots 0 and 1 are shown and
         * bound to them and slots 2 to 5 are hidden; a seventh user or later gets no slot.
         */
        private fun refreshVideoViews() {
            activityRef.get()?.videoViews?.forEachIndexed { index, _ ->
                if (index < (activityRef.get()?.remoteUserIds?.size ?: 0)) {
                    val userId = activityRef.get()?.remoteUserIds?.get(index) ?: ""
                    activityRef.get()?.videoViews?.get(index)?.visibility = View.VISIBLE
                    activityRef.get()?.trtcCloud?.startRemoteView(userId, activityRef.get()?.videoViews?.get(index))
                } else {
                    activityRef.get()?.videoViews?.get(index)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Success handler for the leave request; the cast fails with ClassCastException if the item is
     * not a BaseResponse, and the response is then ignored.
     */
    private class ResponseConsumer : Consumer<Any> {
        override fun accept(o: Any) {
            onResponse(o as BaseResponse<*>)
        }

        protected fun onResponse(responseBean: BaseResponse<*>) {
        }

        companion object {
            val instance = ResponseConsumer()
        }
    }

    /**
     * Error handler for the leave request; the cast fails with ClassCastException if the item is
     * not a Throwable, and the error is then ignored.
     */
    private class ErrorConsumer : Consumer<Any> {
        override fun accept(o: Any) {
            onFailure(o as Throwable)
        }

        protected fun onFailure(throwable: Throwable) {
        }

        companion object {
            val instance = ErrorConsumer()
        }
    }

    /**
     * Completion handler that does nothing; one shared instance is used.
     */
    private class EmptyAction : Action {
        override fun run() {

        }

        companion object {
            val instance = EmptyAction()
        }
    }

    /**
     * Subscription handler; the Disposable is received and not kept, so the leave request cannot
     * be cancelled from here.
     */
    private class DisposableConsumer : Consumer<Any> {
        override fun accept(o: Any) {
            onSubscribe(o as Disposable)
        }

        protected fun onSubscribe(disposable: Disposable) {
        }

        companion object {
            val instance = DisposableConsumer()
        }
    }

    /**
     * Used in requestPermissions whenever a rationale would be shown.
     */
    private class RationaleListener : PermissionUtils.OnRationaleListener {
        override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
            // Skips any explanation and asks for the permissions again at once.
            shouldRequest.again(true)
        }

        companion object {
            val instance = RationaleListener()
        }
    }
}
