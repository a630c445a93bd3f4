// Stand-in for the TRTC SDK's TRTCCloud (cloud video room, camera and mic, not available here): a plain stand-in that keeps the room and device state and answers its listener on the main looper.
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    private static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;
    private static final int ERR_ROOM_ID_INVALID = -3318;
    private static final int ERR_USER_ID_INVALID = -3319;
    private static final int ERR_USER_SIG_INVALID = -3320;

    private static TRTCCloud sharedInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private volatile TRTCCloudListener listener;
    private volatile boolean destroyed;

    private TRTCCloudDef.TRTCParams params;
    private int appScene;
    private boolean inRoom;
    private TXCloudVideoView localView;
    private boolean frontCamera = true;
    private boolean localAudio;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    private int debugViewMode;

    /**
     * The context is ignored in this stub, and no camera, mic or network is ever opened, unlike
     * the SDK, which captures and sends real media.
     */
    private TRTCCloud(Context context) {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud(context);
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.destroyed = true;
            sharedInstance.handler.removeCallbacksAndMessages(null);
            sharedInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public synchronized void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long calledAt = SystemClock.uptimeMillis();
        this.params = params;
        this.appScene = scene;
        int err = 0;
        String msg = null;
        if (params == null) {
            err = ERR_ENTER_ROOM_PARAM_NULL;
            msg = "enter room param is null";
        } else if (params.roomId <= 0) {
            err = ERR_ROOM_ID_INVALID;
            msg = "room id invalid: " + params.roomId;
        } else if (TextUtils.isEmpty(params.userId)) {
            err = ERR_USER_ID_INVALID;
            msg = "user id is empty";
        } else if (TextUtils.isEmpty(params.userSig)) {
            err = ERR_USER_SIG_INVALID;
            msg = "user sig is empty";
        }
        if (err != 0) {
            inRoom = false;
            final int code = err;
            final String text = msg;
            post(new Runnable() {
                @Override
                public void run() {
                    TRTCCloudListener l = listener;
                    if (l == null) return;
                    l.onError(code, text, new Bundle());
                    l.onEnterRoom(code);
                }
            });
            return;
        }
        inRoom = true;
        final boolean sendAudio = localAudio && !localAudioMuted;
        final boolean sendVideo = localView != null && !localVideoMuted;
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l == null) return;
                // result > 0 为进房耗时
                l.onEnterRoom(Math.max(1, SystemClock.uptimeMillis() - calledAt));
                if (sendAudio) l.onSendFirstLocalAudioFrame();
                if (sendVideo) l.onSendFirstLocalVideoFrame(0);
            }
        });
    }

    public synchronized void exitRoom() {
        if (params == null) return;
        params = null;
        inRoom = false;
        remoteViews.clear();
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null) l.onExitRoom(0);
            }
        });
    }

    /**
     * This stub only keeps the view and camera flag and draws nothing into the view, unlike the
     * SDK, which renders the camera preview there.
     */
    public synchronized void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        this.localView = view;
        final boolean send = inRoom && !localVideoMuted;
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l == null) return;
                l.onCameraDidReady();
                if (send) l.onSendFirstLocalVideoFrame(0);
            }
        });
    }

    public synchronized void stopLocalPreview() {
        localView = null;
    }

    public synchronized void startLocalAudio() {
        localAudio = true;
        final boolean send = inRoom && !localAudioMuted;
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l == null) return;
                l.onMicDidReady();
                if (send) l.onSendFirstLocalAudioFrame();
            }
        });
    }

    public synchronized void stopLocalAudio() {
        localAudio = false;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public synchronized void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    /**
     * The view is only kept in the map and nothing is rendered; no remote user ever joins in this
     * stub, unlike the SDK.
     */
    public synchronized void startRemoteView(String userId, TXCloudVideoView view) {
        if (userId == null || view == null) return;
        remoteViews.put(userId, view);
    }

    public synchronized void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    /**
     * This stub only flips the flag, while the SDK switches the physical camera.
     */
    public synchronized void switchCamera() {
        frontCamera = !frontCamera;
    }

    public synchronized void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        if (param != null) encParam = param;
    }

    /**
     * This stub only stores the mode, while the SDK draws its debug overlay on the video views.
     */
    public synchronized void showDebugView(int mode) {
        debugViewMode = mode;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) runnable.run();
            }
        });
    }
}
