/*
 * Drives one TRTCCloud for a video call: the screen configures encoding and audio, sets the local
 * view, enters the room, toggles camera, microphone and debug overlay, and ends with destroy. The
 * constructor registers an anonymous TRTCCloudListener that forwards every SDK callback to the
 * RtcEventListener, while ViewCallback hears only about a failed entry and the mute and camera
 * changes made here. Fields mirror what has been asked of the SDK, so the getters and
 * enableLocalVideo read them instead of querying it.
 */
package com.rallevel.rtc;

import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

/**
 * 会议房间：进退房、本地摄像头和麦克风，TRTCCloud 的回调转给 {@link RtcEventListener}
 */
public class RtcPresenter {

    private final TRTCCloud trtcCloud;
    /**
     * Shared with the caller and mutated by enterRoom, which writes the anchor role into it.
     */
    private final TRTCCloudDef.TRTCParams trtcParams;
    private ViewCallback viewCallback;
    private RtcEventListener eventListener;

    private TXCloudVideoView localVideoView;
    /**
     * Passed to every startLocalPreview and flipped by switchCamera, so a preview restarted after
     * the camera was turned off opens the camera last chosen.
     */
    private boolean frontCamera = true;
    /**
     * Read only by enterRoom; changing it after entering does nothing to the microphone.
     */
    private boolean audioEnabled = true;
    private boolean localAudioMuted = false;
    private boolean localVideoEnabled = true;
    /**
     * True between startLocalPreview and stopLocalPreview; lets enableLocalVideo avoid starting or
     * stopping the preview twice.
     */
    private boolean previewing = false;
    private int logLevel = 0;

    private final TRTCCloudListener cloudListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            // result < 0 为进房失败，错误已经在 onError 里给出
            if (result > 0) {
                // Only a positive elapsed time gets here; zero falls to the exit request just like
                // a negative result.
                if (eventListener != null) {
                    eventListener.onEnterRoom(result);
                }
            } else if (viewCallback != null) {
                // The view decides how to leave; nothing here calls exitRoom for a failed entry.
                viewCallback.onRequestExit();
            }
        }

        @Override
        public void onExitRoom(int reason) {
            // Every forwarder checks for null because the listener may not be set yet and destroy
            // clears it.
            if (eventListener != null) {
                eventListener.onExitRoom(reason);
            }
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            if (eventListener != null) {
                eventListener.onSwitchRole(errCode, errMsg);
            }
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            if (eventListener != null) {
                eventListener.onConnectOtherRoom(userId, errCode, errMsg);
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            if (eventListener != null) {
                eventListener.onError(errCode, errMsg, extraInfo);
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (eventListener != null) {
                eventListener.onRemoteUserEnterRoom(userId);
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (eventListener != null) {
                eventListener.onRemoteUserLeaveRoom(userId, reason);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (eventListener != null) {
                eventListener.onUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            if (eventListener != null) {
                eventListener.onUserSubStreamAvailable(userId, available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (eventListener != null) {
                eventListener.onUserAudioAvailable(userId, available);
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            if (eventListener != null) {
                eventListener.onFirstVideoFrame(userId, streamType, width, height);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (eventListener != null) {
                eventListener.onUserVoiceVolume(userVolumes, totalVolume);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            if (eventListener != null) {
                eventListener.onNetworkQuality(localQuality, remoteQuality);
            }
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            if (eventListener != null) {
                eventListener.onAudioRouteChanged(newRoute, oldRoute);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message) {
            if (eventListener != null) {
                eventListener.onRecvCustomCmdMsg(userId, cmdId, seq, message);
            }
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            if (eventListener != null) {
                eventListener.onRecvSEIMsg(userId, data);
            }
        }
    };

    /**
     * Callbacks can arrive from here on; until setEventListener runs they are dropped.
     */
    public RtcPresenter(TRTCCloud trtcCloud, TRTCCloudDef.TRTCParams trtcParams) {
        this.trtcCloud = trtcCloud;
        this.trtcParams = trtcParams;
        trtcCloud.setListener(cloudListener);
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setEventListener(RtcEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 视频编码参数
     *
     * @param frontCamera 是否用前置摄像头
     * @param portrait    竖屏编码
     */
    public void initVideoConfig(boolean frontCamera, boolean portrait) {
        // Stored for the next startLocalPreview; the encoder settings below do not use it.
        this.frontCamera = frontCamera;
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // Resolution is fixed at 640x360; only the orientation mode follows the portrait flag.
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        encParam.videoResolutionMode = portrait ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
                : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        trtcCloud.setVideoEncoderParam(encParam);
    }

    /**
     * @param enableAudio 进房后是否采集麦克风
     */
    public void initAudioConfig(boolean enableAudio) {
        this.audioEnabled = enableAudio;
    }

    public void enterRoom() {
        // Always joins as anchor, overwriting whatever role the caller put in the shared params.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        if (audioEnabled) {
            // Started before enterRoom when initAudioConfig allowed it; no other method here
            // starts the microphone.
            trtcCloud.startLocalAudio();
        }
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    public void exitRoom() {
        // Only leaves the room; preview, microphone and the state fields are left as they are.
        trtcCloud.exitRoom();
    }

    public void setLocalVideoView(TXCloudVideoView view) {
        this.localVideoView = view;
    }

    public void startLocalPreview() {
        previewing = true;
        // localVideoView must be set first; frontCamera picks which camera opens.
        trtcCloud.startLocalPreview(frontCamera, localVideoView);
    }

    public void stopLocalPreview() {
        previewing = false;
        trtcCloud.stopLocalPreview();
    }

    public void switchCamera() {
        // Kept in step with the SDK's switch so a later startLocalPreview reopens the same camera.
        frontCamera = !frontCamera;
        trtcCloud.switchCamera();
    }

    public void muteLocalAudio(boolean mute) {
        // Stored for isLocalAudioMuted, applied, then echoed to the view so its button follows.
        localAudioMuted = mute;
        trtcCloud.muteLocalAudio(mute);
        if (viewCallback != null) {
            viewCallback.onAudioMuteChanged(mute);
        }
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    /**
     * 打开或关闭摄像头：关闭时停止预览，不再推视频
     */
    public void enableLocalVideo(boolean enable) {
        localVideoEnabled = enable;
        // On: preview first, then resume sending; off: stop sending first, then drop the preview.
        // The previewing flag keeps a repeated call from restarting or re-stopping the camera.
        if (enable) {
            if (!previewing) {
                startLocalPreview();
            }
            trtcCloud.muteLocalVideo(false);
        } else {
            trtcCloud.muteLocalVideo(true);
            if (previewing) {
                stopLocalPreview();
            }
        }
        if (viewCallback != null) {
            // The view is told even when the state did not change.
            viewCallback.onVideoEnableChanged(enable);
        }
    }

    public boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    /**
     * 调试信息：不显示 → 简要 → 详细 → 不显示
     */
    public void toggleLogInfo() {
        // Example: 0 -> 1 -> 2 -> 0, so three calls make a full cycle.
        logLevel = (logLevel + 1) % 3;
        trtcCloud.showDebugView(logLevel);
    }

    public void destroy() {
        // Stop the microphone, leave, then detach the SDK listener and drop both callbacks, so no
        // event reaches a released screen through this object.
        trtcCloud.stopLocalAudio();
        trtcCloud.exitRoom();
        trtcCloud.setListener(null);
        viewCallback = null;
        eventListener = null;
    }

    /**
     * 界面要跟着变的状态
     */
    public interface ViewCallback {

        /**
         * 请求退出房间（进房失败时）
         */
        void onRequestExit();

        void onAudioMuteChanged(boolean muted);

        /**
         * Called after enableLocalVideo, once the preview has been started or stopped.
         */
        void onVideoEnableChanged(boolean enabled);
    }
}
