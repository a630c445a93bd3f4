/*
 * Runs a video meeting screen. Once storage, camera and microphone permissions are granted, it
 * builds a TRTC-backed RtcPresenter and VideoLayoutController, wires the control buttons and asks
 * the presenter to enter the room. Room details arrive as an EnterRoomEntity intent extra and set
 * the TRTC parameters, the title and the starting camera and mic state. Presenter and SDK
 * callbacks come back to this activity. It then shows the video area once the room is entered,
 * adds or removes remote users through the layout controller, and updates the mic and camera
 * icons. Leaving sends a leave request and finishes the activity. onDestroy then releases the
 * presenter and the shared TRTC instance.
 */
package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.MeetingApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.meeting.EnterRoomEntity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.dialog.LeaveRoomDialog
import com.rallevel.rtc.TRTCVideoLayoutManager
import com.rallevel.rtc.RtcPresenter
import com.rallevel.rtc.RtcEventListener
import com.rallevel.rtc.VideoLayoutController
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class NewRTCActivity : WUBaseActivity(), RtcPresenter.ViewCallback, RtcEventListener {
    override fun getLayoutId(): Int = R.layout.activity_new_rtc

    override fun isImmersiveEnabled(): Boolean = false

    override fun useEventBus(): Boolean = false

    override fun initData(bundle: Bundle?) {
        // Keeps the display awake for as long as this window is shown during the call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        com.blankj.utilcode.util.BarUtils.setStatusBarColor(findViewById<View>(R.id.mFakeStatusBar), 0)
        // This is a safe cast. A missing extra, or one of another type, leaves mEnterRoomInfo
        // null, which later falls back to room 0, video on and audio muted.
        mEnterRoomInfo = intent?.getSerializableExtra("enter_room_info") as? EnterRoomEntity
    }

    override fun initViews() {
        // Nothing RTC-related is created until permissions are granted. On denial, presenter and
        // layoutController stay null and every presenter?. call elsewhere does nothing.
        requestPermissions()
    }

    /**********************************************
     * 权限系列
     */
    private fun requestPermissions() {
        PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA, PermissionConstants.MICROPHONE)
            .rationale(RationaleListener)
            .callback(object : PermissionUtils.SimpleCallback {
                // The order matters. startRtc creates the presenter that the initControls buttons
                // call and that startPreview uses to enter the room, so entering first would reach
                // a null presenter and do nothing.
                override fun onGranted() {
                    startRtc()
                    initControls()
                    startPreview()
                }

                override fun onDenied() {
                    ToastUtils.showShort(R.string.rtc_permisson_error_tip)
                }
            })
            .request()
    }

    /**********************************************
     * RTC 组件
     */
    private var presenter: RtcPresenter?= null
    /**
     * Created in startRtc. Remote user arrival, departure and video availability events are
     * forwarded to it.
     */
    private var layoutController: VideoLayoutController?= null

    private var trtcParams: TRTCCloudDef.TRTCParams?= null
    private lateinit var trtcCloud: TRTCCloud


    private var mEnterRoomInfo: EnterRoomEntity?= null


    private fun startRtc() {
        // A null entity or id gives room 0, while a non-numeric id string makes toInt throw.
        val roomId = mEnterRoomInfo?.mRoomId?.toInt()?:0
        trtcParams = TRTCCloudDef.TRTCParams(SDK_APP_ID, mEnterRoomInfo?.mUserId, mEnterRoomInfo?.mUserSig, roomId, "", "")

        trtcCloud = TRTCCloud.sharedInstance(this)

        // trtcParams was assigned on the line above, so the !! cannot fail here.
        presenter = RtcPresenter(trtcCloud, trtcParams!!)
        presenter?.setViewCallback(this as RtcPresenter.ViewCallback)
        presenter?.setEventListener(this as RtcEventListener)
        presenter?.initVideoConfig(true, true)
        presenter?.initAudioConfig(true)


        val mVideoLayoutManager = findViewById<TRTCVideoLayoutManager>(R.id.mVideoLayoutManager)
        // Marks which user id in the layout is the local one. setLocalVideoView later looks up
        // that user's view, and onVideoEnableChanged updates its status.
        mVideoLayoutManager.setMySelfUserId(trtcParams?.userId)
        findViewById<TRTCVideoLayoutManager>(R.id.mVideoLayoutManager).setScreenSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        layoutController = VideoLayoutController(findViewById<TRTCVideoLayoutManager>(R.id.mVideoLayoutManager), trtcCloud, null)

    }

    /**********************************************
     * RTMP 画面渲染组件
     */
    private fun startPreview() {
        // This only starts the join. The rest of the setup waits for onEnterRoom, after the SDK
        // reports that the room was entered.
        presenter?.enterRoom()
    }

    /**
     * 设置本地的画面渲染控件
     */
    private fun setLocalVideoView() {
        val userId = trtcParams?.userId
        // Fetches the view the layout manager holds for the local user id. It runs after the room
        // is entered and before local preview starts.
        val txCloudVideoView = findViewById<TRTCVideoLayoutManager>(R.id.mVideoLayoutManager)?.findCloudVideoView(userId)
        presenter?.setLocalVideoView(txCloudVideoView)
    }

    private fun stopLocalPreview() {
        presenter?.stopLocalPreview()
    }

    /**********************************************
     * 组件系列
     */

    override fun onRequestExit() {
        showExitDialog()
    }

    /**
     * Both choices in the dialog lead to the same exitRoom path.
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

    @SuppressLint("CheckResult")
    private fun exitRoom() {
        // The leave request is fire-and-forget. The activity finishes right away, and the
        // response, any error, completion and the subscription handle all go to the no-op handlers
        // at the end of the class.
        MeetingApi.leaveRoom(mEnterRoomInfo?.mRoomId)
            .subscribe(ResponseConsumer, ErrorConsumer, EmptyAction, SubscribeConsumer)
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // This also runs when permissions were denied; the presenter calls then do nothing because
        // presenter is null. The shared TRTC instance is destroyed last, after the presenter built
        // on it.
        stopLocalPreview()
        presenter?.destroy()
        TRTCCloud.destroySharedInstance()
    }

    /**********************************************
     * 控件初始化
     */
    private fun initControls() {
        val mTvTitle = findViewById<TextView>(R.id.mTvTitle)
        mTvTitle.text = mEnterRoomInfo?.mRoomId

        val mLlLogInfo = findViewById<LinearLayout>(R.id.mLlLogInfo)
        mLlLogInfo.visibility = View.GONE


        val mIvBack = findViewById<ImageView>(R.id.mIvBack)
        mIvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onRequestExit()
            }
        })


        val mIvSwitchCamera = findViewById<ImageView>(R.id.mIvSwitchCamera)
        mIvSwitchCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter?.switchCamera()
            }
        })

        val mIvMuteAudio = findViewById<ImageView>(R.id.mIvMuteAudio)
        mIvMuteAudio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Flips the mute state read from the presenter. The icon is not changed here,
                // since onAudioMuteChanged sets it.
                presenter?.apply { muteLocalAudio(!isLocalAudioMuted()) }
            }
        })

        val mIvMuteVideo = findViewById<ImageView>(R.id.mIvMuteVideo)
        mIvMuteVideo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter?.apply { enableLocalVideo(!isLocalVideoEnabled()) }
            }
        })

        val mIvLogInfo = findViewById<ImageView>(R.id.mIvLogInfo)
        mIvLogInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter?.toggleLogInfo()
            }
        })
    }
    /**********************************************
     * 进房成功回调
     */
    private fun onEnterRoomSuccess() {
        val mTvLoading = findViewById<TextView>(R.id.mTvLoading)
        // The loading text gives way to the video area and the bottom controls only after the room
        // is entered.
        mTvLoading.visibility = View.GONE


        val mVideoLayoutManager = findViewById<TRTCVideoLayoutManager>(R.id.mVideoLayoutManager)
        mVideoLayoutManager.visibility = View.VISIBLE
        val mLlBottomControlView = findViewById<LinearLayout>(R.id.mLlBottomControlView)
        mLlBottomControlView.visibility = View.VISIBLE


        // The local view is looked up and handed to the presenter before local preview is started.
        setLocalVideoView()
        presenter?.startLocalPreview()
        // blockCamera holds the open-camera flag, so true enables local video. A missing flag
        // counts as camera on.
        val blockCamera: Boolean = mEnterRoomInfo?.isOpenCamera?: true
        presenter?.enableLocalVideo(blockCamera)

        // The audio flag defaults to off. False or null means muted. True for the room owner, or
        // with soundStatus other than 1, means unmuted. True for anyone else while soundStatus is
        // 1 shows a toast and mutes.
        val openAudio: Boolean = mEnterRoomInfo?.isOpenAudio?: false
        // a participant other than the host who was muted by the host stays muted
        if (openAudio && mEnterRoomInfo?.roomEntity?.ownerId != AppHelper.getUserId() && mEnterRoomInfo?.roomEntity?.soundStatus == 1){
            ToastUtils.showShort("主持人已将您静音")
            presenter?.muteLocalAudio(true)
        }else{
            presenter?.muteLocalAudio(!openAudio)
        }
    }


    /**********************************************
     * 事件回调
     */



    override fun onEnterRoom(elapsed: Long) {
        // This SDK callback is the entry point for all post-join setup.
        onEnterRoomSuccess()
    }

    override fun onSwitchRole(errCode: Int, errMsg: String) {

    }

    override fun onExitRoom(reason: Int) {

    }

    override fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {

    }

    override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
    }

    /**
     * Forwarded so the layout controller can react to a user's camera stream appearing or going
     * away.
     */
    override fun onUserVideoAvailable(userId: String, available: Boolean) {
        layoutController?.onUserVideoAvailable(userId, available)
    }

    override fun onFirstVideoFrame(userId: String, streamType: Int, width: Int, height: Int) {

    }

    override fun onUserAudioAvailable(userId: String, available: Boolean) {

    }

    override fun onConnectOtherRoom(userId: String, errCode: Int, errMsg: String) {

    }

    override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {

    }

    override fun onRecvSEIMsg(userId: String, data: ByteArray) {
    }

    override fun onRecvCustomCmdMsg(userId: String, cmdId: Int, seq: Int, message: ByteArray) {
    }

    override fun onUserSubStreamAvailable(userId: String, available: Boolean) {

    }

    /**
     * Receives the new mute state; only the icon changes.
     */
    override fun onAudioMuteChanged(muted: Boolean) {
        val mIvMuteAudio = findViewById<ImageView>(R.id.mIvMuteAudio)
        mIvMuteAudio.setImageResource(if (muted) R.mipmap.rtc_mic_off else R.mipmap.rtc_mic_on)
    }

    override fun onVideoEnableChanged(enabled: Boolean) {
        val mIvMuteVideo = findViewById<ImageView>(R.id.mIvMuteVideo)
        mIvMuteVideo.setImageResource(if (enabled) R.mipmap.rtc_camera_on else R.mipmap.rtc_camera_off)
        // Also updates the local user's tile in the layout manager so it reflects whether local
        // video is on.
        findViewById<TRTCVideoLayoutManager>(R.id.mVideoLayoutManager).updateVideoStatus(trtcParams?.userId, enabled)
    }

    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
    }

    /**
     * Remote users are added to and removed from the layout by user id as they come and go.
     */
    override fun onRemoteUserEnterRoom(userId: String) {
        layoutController?.addRemoteUser(userId)
    }

    override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
        layoutController?.removeRemoteUser(userId)
    }

    /**
     * Answers any rationale prompt by going straight on with the permission request, with no
     * explanation shown.
     */
    private object RationaleListener : PermissionUtils.OnRationaleListener {
        override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
            shouldRequest.again(true)
        }
    }

    /**
     * This and the next three handlers serve the leaveRoom subscription in exitRoom, covering
     * next, error, complete and subscribe, and all do nothing. Supplying an error consumer keeps a
     * failed request from reaching RxJava's global error handler.
     */
    private object ResponseConsumer : Consumer<BaseResponse<Any>> {
        override fun accept(t: BaseResponse<Any>) {
        }
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private object EmptyAction : Action {
        override fun run() {
        }
    }

    private object SubscribeConsumer : Consumer<Disposable> {
        override fun accept(t: Disposable) {
        }
    }

    companion object {
        /** TRTC application id */
        private const val SDK_APP_ID = 0
    }
}
