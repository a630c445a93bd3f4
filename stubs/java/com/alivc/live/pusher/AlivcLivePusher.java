// Stand-in for the Alivc live pusher SDK's AlivcLivePusher (camera and live push service, not available here): a plain stand-in that keeps the pusher state and answers its listeners on the main looper.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class AlivcLivePusher {

    private enum Status {IDLE, INIT, PREVIEWED, PUSHED, DESTROYED}

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Status status = Status.IDLE;
    private boolean paused;
    private boolean hooksCreated;
    private AlivcLivePushConfig config;
    private SurfaceView previewView;
    private String pushUrl;

    private int cameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
    private boolean flash;
    private boolean pushMirror;
    private boolean beautyOn = true;
    private int beautyWhite;
    private int beautyBuffing;
    private int beautyRuddy;
    private int beautyCheekPink;
    private int beautySlimFace;
    private int beautyShortenFace;
    private int beautyBigEye;

    private AlivcLivePushCustomDetect customDetect;
    private AlivcLivePushCustomFilter customFilter;
    private volatile AlivcLivePushInfoListener infoListener;
    /**
     * The error and network listeners are only stored in this stub and are never called, whereas
     * the SDK's pusher reports errors, poor network and reconnects through them.
     */
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushNetworkListener networkListener;

    /**
     * The context argument is ignored in this stub, unlike the SDK, which needs it to set up
     * capture and encoding.
     */
    public synchronized void init(Context context, AlivcLivePushConfig config) {
        if (config == null) throw new IllegalArgumentException("config is null");
        if (status != Status.IDLE && status != Status.DESTROYED) throw new IllegalStateException("init in " + status);
        this.config = config;
        pushMirror = config.isPushMirror();
        cameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
        paused = false;
        status = Status.INIT;
    }

    /**
     * No camera is opened and nothing is drawn on the view in this stub; it only records the view
     * and reports preview start and a first frame straight away, while the SDK opens the camera
     * and renders into the view.
     */
    public synchronized void startPreviewAysnc(SurfaceView surfaceView) {
        if (surfaceView == null) throw new IllegalArgumentException("preview view is null");
        if (status != Status.INIT) throw new IllegalStateException("startPreview in " + status);
        previewView = surfaceView;
        status = Status.PREVIEWED;
        createHooks();
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener == null) return;
                infoListener.onPreviewStarted(AlivcLivePusher.this);
                infoListener.onFirstFramePreviewed(AlivcLivePusher.this);
            }
        });
    }

    /**
     * No connection is made to the URL in this stub: push starts and a first frame is reported at
     * once, while the SDK connects to the server and can report failures through the error and
     * network listeners.
     */
    public synchronized void startPushAysnc(String url) {
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("push url is empty");
        if (!url.startsWith("rtmp://") && !url.startsWith("artc://")) throw new IllegalArgumentException("push url is not rtmp: " + url);
        if (status != Status.PREVIEWED) throw new IllegalStateException("startPush in " + status);
        pushUrl = url;
        paused = false;
        status = Status.PUSHED;
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener == null) return;
                infoListener.onPushStarted(AlivcLivePusher.this);
                infoListener.onFirstAVFramePushed(AlivcLivePusher.this);
            }
        });
    }

    public synchronized void pause() {
        if (status != Status.PREVIEWED && status != Status.PUSHED) return;
        if (paused) return;
        paused = true;
        if (status == Status.PUSHED) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) infoListener.onPushPauesed(AlivcLivePusher.this);
                }
            });
        }
    }

    public synchronized void resumeAsync() {
        if (!paused) return;
        paused = false;
        if (status == Status.PUSHED) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) infoListener.onPushResumed(AlivcLivePusher.this);
                }
            });
        }
    }

    public synchronized void stopPush() {
        if (status != Status.PUSHED) return;
        status = Status.PREVIEWED;
        paused = false;
        pushUrl = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) infoListener.onPushStoped(AlivcLivePusher.this);
            }
        });
    }

    public synchronized void destroy() {
        if (status == Status.IDLE || status == Status.DESTROYED) return;
        if (hooksCreated) {
            hooksCreated = false;
            final AlivcLivePushCustomDetect detect = customDetect;
            final AlivcLivePushCustomFilter filter = customFilter;
            post(new Runnable() {
                @Override
                public void run() {
                    if (detect != null) detect.customDetectDestroy();
                    if (filter != null) filter.customFilterDestroy();
                }
            });
        }
        status = Status.DESTROYED;
        paused = false;
        previewView = null;
        pushUrl = null;
    }

    public synchronized void switchCamera() {
        if (status != Status.PREVIEWED && status != Status.PUSHED) throw new IllegalStateException("switchCamera in " + status);
        cameraId = cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()
                ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId()
                : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
        // 前置摄像头没有闪光灯
        if (cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()) flash = false;
    }

    /**
     * Only a flag is recorded in this stub; no torch is switched on, unlike the SDK.
     */
    public synchronized void setFlash(boolean flash) {
        this.flash = flash && cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId();
    }

    public synchronized void setPushMirror(boolean mirror) {
        this.pushMirror = mirror;
    }

    public synchronized void setBeautyOn(final boolean beautyOn) {
        this.beautyOn = beautyOn;
        if (hooksCreated && customFilter != null) {
            final AlivcLivePushCustomFilter filter = customFilter;
            post(new Runnable() {
                @Override
                public void run() {
                    filter.customFilterSwitch(beautyOn);
                }
            });
        }
    }

    public synchronized void setBeautyWhite(int value) {
        beautyWhite = value;
        updateBeauty();
    }

    public synchronized void setBeautyBuffing(int value) {
        beautyBuffing = value;
        updateBeauty();
    }

    public synchronized void setBeautyRuddy(int value) {
        beautyRuddy = value;
        updateBeauty();
    }

    public synchronized void setBeautyCheekPink(int value) {
        beautyCheekPink = value;
        updateBeauty();
    }

    public synchronized void setBeautySlimFace(int value) {
        beautySlimFace = value;
        updateBeauty();
    }

    public synchronized void setBeautyShortenFace(int value) {
        beautyShortenFace = value;
        updateBeauty();
    }

    public synchronized void setBeautyBigEye(int value) {
        beautyBigEye = value;
        updateBeauty();
    }

    public synchronized void setCustomDetect(AlivcLivePushCustomDetect customDetect) {
        this.customDetect = customDetect;
        if (hooksCreated && customDetect != null) {
            final AlivcLivePushCustomDetect detect = customDetect;
            post(new Runnable() {
                @Override
                public void run() {
                    detect.customDetectCreate();
                }
            });
        }
    }

    public synchronized void setCustomFilter(AlivcLivePushCustomFilter customFilter) {
        this.customFilter = customFilter;
        if (hooksCreated && customFilter != null) {
            final AlivcLivePushCustomFilter filter = customFilter;
            post(new Runnable() {
                @Override
                public void run() {
                    filter.customFilterCreate();
                }
            });
            updateBeauty();
        }
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        this.infoListener = listener;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        this.errorListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        this.networkListener = listener;
    }

    // 预览开始时建好自定义检测和滤镜
    private void createHooks() {
        hooksCreated = true;
        final AlivcLivePushCustomDetect detect = customDetect;
        final AlivcLivePushCustomFilter filter = customFilter;
        final boolean on = beautyOn;
        post(new Runnable() {
            @Override
            public void run() {
                if (detect != null) detect.customDetectCreate();
                if (filter != null) {
                    filter.customFilterCreate();
                    filter.customFilterSwitch(on);
                }
            }
        });
        updateBeauty();
    }

    // 美颜参数 0..100 交给滤镜时为 0..1
    private void updateBeauty() {
        if (!hooksCreated || customFilter == null) return;
        final AlivcLivePushCustomFilter filter = customFilter;
        final float[] p = {beautyBuffing / 100f, beautyWhite / 100f, beautyRuddy / 100f, beautySlimFace / 100f,
                beautyCheekPink / 100f, beautyShortenFace / 100f, beautyBigEye / 100f};
        post(new Runnable() {
            @Override
            public void run() {
                filter.customFilterUpdateParam(p[0], p[1], p[2], p[3], p[4], p[5], p[6]);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
