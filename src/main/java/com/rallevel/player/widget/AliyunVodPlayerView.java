/*
 * Assembles a full video player: a SurfaceView for the picture, with cover, gesture, danmaku,
 * thumbnail, control, quality, speed, guide and tip layers stacked above it in the order they are
 * added. init() lazily creates one AliPlayer and wires its callbacks so that state, position,
 * buffering, errors and track changes update playerState and the layers above. User input from the
 * gesture and control layers comes back through togglePlayPause, start, pause and seekTo, which
 * branch on playerState rather than querying the player. A source is set with setVidAuth or
 * setLocalSource, which call init(), reset the previous playback and prepare immediately, behind
 * the cover, or after a mobile-network prompt. Network and orientation watchdogs run from init()
 * until release(), which stops them and frees the player and the danmaku view.
 */
package com.rallevel.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.Thumbnail;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.thumbnail.ThumbnailBitmapInfo;
import com.aliyun.thumbnail.ThumbnailHelper;
import com.aliyun.utils.VcPlayerLog;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.rallevel.player.constants.PlayParameter;
import com.rallevel.player.listener.LockPortraitListener;
import com.rallevel.player.theme.ITheme;
import com.rallevel.player.utils.CustomTrackInfo;
import com.rallevel.player.utils.DurationFormatter;
import com.rallevel.player.utils.NetWatchdog;
import com.rallevel.player.utils.OrientationWatchDog;
import com.rallevel.player.utils.ScreenUtils;
import com.rallevel.player.utils.ToastUtils;
import com.rallevel.player.view.control.ControlView;
import com.rallevel.player.view.cover.CoverView;
import com.rallevel.player.view.gesture.GestureDialogManager;
import com.rallevel.player.view.gesture.GestureView;
import com.rallevel.player.view.guide.GuideView;
import com.rallevel.player.view.interfaces.ViewAction;
import com.rallevel.player.view.quality.QualityView;
import com.rallevel.player.view.speed.SpeedView;
import com.rallevel.player.view.thumbnail.ThumbnailView;
import com.rallevel.player.view.tipsview.TipsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 视频播放器：课程、案例的点播和PC直播（拉流、回放）
 * 自下而上：画面、封面、手势、弹幕、缩略图、控制栏、清晰度、倍速、引导、提示
 */
public class AliyunVodPlayerView extends RelativeLayout implements ITheme {

    private static final String TAG = "AliyunVodPlayerView";

    /**
     * 主题色
     */
    public enum Theme {
        /**
         * Each constant carries an ARGB color; Blue's value equals the hard-coded defaults in
         * SpeedView and TipsView, so the initial setTheme(Theme.Blue) leaves those unchanged.
         */
        Blue(0xff00c1de), Green(0xff2ad08a), Orange(0xffff8c1a), Red(0xfff2504b);

        private final int color;

        Theme(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * 播放界面上可点击的View
     */
    public enum PlayViewType {
        Download, ScreenCast
    }

    /**
     * The layer fields are listed in the bottom-to-top order in which initViews adds them as
     * children; a later child draws above an earlier one and gets touches first.
     */
    private SurfaceView surfaceView;
    private CoverView coverView;
    private GestureView gestureView;
    private DanmakuView danmakuView;
    private ThumbnailView thumbnailView;
    private ControlView controlView;
    private QualityView qualityView;
    private SpeedView speedView;
    private GuideView guideView;
    private TipsView tipsView;

    /**
     * Null until init() and again after release(); most methods check it before use, while the
     * prepare helpers assume init() has already run.
     */
    private AliPlayer player;
    private GestureDialogManager gestureHelper;
    private NetWatchdog networkMonitor;
    private OrientationWatchDog orientationWatchDog;
    private ThumbnailHelper thumbnailHelper;
    /**
     * Reset to false on each prepare and set true only by the thumbnail helper's success callback;
     * requestThumbnail and showThumbnailPreview do nothing while it is false.
     */
    private boolean thumbnailReady = false;

    private DanmakuContext danmakuContext;
    private BaseDanmakuParser danmakuParser;

    /** 当前的播放源，只有一个不为空 */
    private VidAuth vidAuth;
    private UrlSource urlSource;

    /**
     * Mirrors the last state reported by OnStateChangedListener and is set back to idle by
     * release(); start, pause and the gesture handlers decide what to do from it.
     */
    private int playerState = IPlayer.idle;
    /**
     * Updated from CurrentPosition info events, in milliseconds; horizontal swipes measure their
     * target from this value.
     */
    private long currentPosition = 0L;
    private long bufferPosition = 0L;
    /**
     * True from the start of a drag or seek until onSeekComplete, completion or a reset; while it
     * is true, position events no longer move the progress bar, so the dragged position is not
     * overwritten.
     */
    private boolean seeking = false;
    private boolean autoPlay = false;
    /** 本次准备好后开始播放 */
    private boolean playOnPrepared = false;
    private boolean screenLocked = false;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    /**
     * Captured on the switch from Small to Full so that Small mode can restore it; 0 means it was
     * never captured, and the height is then left unchanged.
     */
    private int smallModeHeight = 0;
    /**
     * Brightness on a 0 to 255 scale; setWindowBrightness divides it by 255. It starts at 128
     * whatever the window's real brightness is.
     */
    private int screenBrightness = 128;
    /** 切到后台时正在播放，回来后要继续 */
    private boolean needResume = false;

    private boolean liveMode = false;
    private boolean phonePlayMode = false;
    /**
     * Never null; empty means quality comes from the player's own tracks, and non-empty means this
     * list and currentQuantity drive the quality menu.
     */
    private List<CustomTrackInfo> customTrackInfos = new ArrayList<>();
    private String currentQuantity;

    /**
     * Only checked against null: while a listener is set, device rotation no longer switches the
     * screen mode.
     */
    private LockPortraitListener lockPortraitMode = null;
    private IPlayer.OnPreparedListener outPreparedListener;
    private IPlayer.OnRenderingStartListener outRenderingStartListener;
    private OnPlayStateBtnClickListener playStateBtnListener;
    private OnPlayerCoverClickListener playerCoverClickListener;
    private OnDanMuPreparedListener danMuPreparedListener;
    /** 弹幕已准备好时监听还没设置，设置时再回调 */
    private boolean danMuPreparedPending;
    private OnPPTClickListener pptClickListener;

    public AliyunVodPlayerView(Context context) {
        super(context);
        initViews();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The init calls run in a fixed order, because each addView puts the layer above those before
     * it and later steps use the layers already built.
     */
    private void initViews() {
        setBackgroundColor(Color.BLACK);
        initSurfaceView();
        initCoverView();
        initGestureView();
        initDanmaku();
        initThumbnailView();
        initControlView();
        initQualityView();
        initSpeedView();
        guideView = new GuideView(getContext());
        addFullSizeView(guideView);
        initTipsView();
        if (getContext() instanceof Activity) {
            // The dialog manager is only built for an Activity context; when it is null, the
            // brightness and volume gestures do nothing.
            gestureHelper = new GestureDialogManager((Activity) getContext());
        }
        // Applied after all children exist, because setTheme only reaches children that are
        // already added.
        setTheme(Theme.Blue);
        // Gesture and control layers stay hidden until handlePrepared or start shows them.
        hideControls();
    }

    private void addFullSizeView(View view) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 画面
     */
    private void initSurfaceView() {
        surfaceView = new SurfaceView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(surfaceView, lp);
        // The surface can be created before or after init(): init() hands the current holder to
        // the player, and this callback reattaches the display each time the surface is recreated
        // and detaches it when the surface is destroyed.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (player != null) {
                    player.redraw();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    /**
     * 创建播放器（课程视频）。可以多次调用，播放器只创建一次
     */
    public void init() {
        // Repeat calls return here without restarting the watchdogs; after release() sets player
        // to null, a call builds a new player and restarts the existing watchdogs.
        if (player != null) {
            return;
        }
        // The player is built with the application context rather than the view's context.
        player = AliPlayerFactory.createAliPlayer(getContext().getApplicationContext());
        player.setAutoPlay(autoPlay);
        player.setDisplay(surfaceView.getHolder());
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // handlePrepared runs first so that the control bar has the media info and
                // duration before playback starts; the outer listener is called last.
                handlePrepared();
                if (playOnPrepared && player != null) {
                    playOnPrepared = false;
                    player.start();
                }
                if (outPreparedListener != null) {
                    outPreparedListener.onPrepared();
                }
            }
        });
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The cover stays until the first frame renders, so there is no black gap between
                // the cover and the video.
                coverView.setVisibility(GONE);
                if (outRenderingStartListener != null) {
                    outRenderingStartListener.onRenderingStart();
                }
            }
        });
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                // Only started, paused and stopped change the play button and danmaku; other
                // states just update playerState.
                playerState = newState;
                if (newState == IPlayer.started) {
                    controlView.setPlayState(ControlView.PlayState.Playing);
                    resumeDanmaku();
                } else if (newState == IPlayer.paused || newState == IPlayer.stopped) {
                    controlView.setPlayState(ControlView.PlayState.NotPlaying);
                    pauseDanmaku();
                }
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                handleInfo(infoBean);
            }
        });
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                tipsView.showBufferLoadingTipView();
                // Danmaku freeze while the video stalls and resume in onLoadingEnd if playback is
                // still running.
                pauseDanmaku();
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
                tipsView.updateLoadingPercent(percent);
                // At 100 the buffering tip goes away even if onLoadingEnd has not arrived yet.
                if (percent == 100) {
                    tipsView.hideBufferLoadingTipView();
                }
            }

            @Override
            public void onLoadingEnd() {
                tipsView.hideBufferLoadingTipView();
                // The error tip and danmaku are only touched when the player is actually playing
                // after buffering ends.
                if (isPlaying()) {
                    tipsView.hideErrorTipView();
                    resumeDanmaku();
                }
            }
        });
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                seeking = false;
                gestureView.hide(ViewAction.HideType.End);
                controlView.hide(ViewAction.HideType.End);
                tipsView.showReplayTipView();
            }
        });
        player.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                seeking = false;
            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // The screen is unlocked so the retry button on the error tip can be used. The
                // event string is the code in hexadecimal; for example, code 26 becomes "1a".
                tipsView.hideAll();
                setScreenLocked(false);
                showError(errorInfo.getCode().getValue(), Integer.toHexString(errorInfo.getCode().getValue()), errorInfo.getMsg());
            }
        });
        player.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {
                tipsView.hideNetLoadingTipView();
                // The control bar shows the new definition and playback restarts; start() only
                // calls player.start when the state is paused or prepared.
                currentQuantity = trackInfo.getVodDefinition();
                controlView.setCurrentQuality(currentQuantity);
                start();
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
                tipsView.hideNetLoadingTipView();
                showError(errorInfo.getCode().getValue(), Integer.toHexString(errorInfo.getCode().getValue()), errorInfo.getMsg());
            }
        });
        // The watchdog is created once and reused across release() and later init() calls.
        if (networkMonitor == null) {
            networkMonitor = new NetWatchdog(getContext());
            networkMonitor.setNetChangeListener(new NetWatchdog.NetChangeListener() {
                @Override
                public void onWifiTo4G() {
                    // An error tip wins over the network prompt, so switching to mobile data does
                    // not hide the retry button.
                    if (tipsView.isErrorShow()) {
                        return;
                    }
                    // pause() records needResume from the current state, and showNetChangeTipView
                    // replaces any other tip.
                    pause();
                    gestureView.hide(ViewAction.HideType.Normal);
                    controlView.hide(ViewAction.HideType.Normal);
                    tipsView.showNetChangeTipView();
                }

                @Override
                public void on4GToWifi() {
                    if (!tipsView.isErrorShow()) {
                        // Back on Wi-Fi, the prompt is removed but playback is not restarted.
                        tipsView.hideNetChangeTipView();
                    }
                }

                @Override
                public void onNetDisconnected() {
                    VcPlayerLog.d(TAG, "onNetDisconnected");
                }
            });
        }
        networkMonitor.startWatch();
        // Orientation tracking needs an Activity to change orientation, so other contexts get no
        // watchdog.
        if (orientationWatchDog == null && getContext() instanceof Activity) {
            orientationWatchDog = new OrientationWatchDog(getContext());
            orientationWatchDog.setOnOrientationListener(new OrientationWatchDog.OnOrientationListener() {
                @Override
                public void changedToLandScape(boolean fromPort) {
                    // 竖屏锁定时不跟着转
                    if (fromPort && lockPortraitMode == null && screenMode == AliyunScreenMode.Small) {
                        setScreenMode(AliyunScreenMode.Full);
                    }
                }

                @Override
                public void changedToPortrait(boolean fromLand) {
                    // This mirrors the landscape case; if the screen is locked, setScreenMode
                    // keeps Full anyway.
                    if (fromLand && lockPortraitMode == null && screenMode == AliyunScreenMode.Full) {
                        setScreenMode(AliyunScreenMode.Small);
                    }
                }
            });
        }
        if (orientationWatchDog != null) {
            orientationWatchDog.startWatch();
        }
    }

    /**
     * PC直播：创建播放器，控制栏去掉进度
     */
    public void initLiveMode() {
        // It applies the liveMode field as it stands, so setLiveMode must be called first for the
        // control bar to switch.
        init();
        controlView.setLiveMode(liveMode);
        speedView.hide();
    }

    /**
     * 直播（true）或回放、点播（false）
     */
    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        controlView.setLiveMode(liveMode);
        // Leaving live mode drops the custom tracks and the current definition, so the quality
        // menu falls back to the player's tracks.
        if (!liveMode) {
            customTrackInfos = new ArrayList<>();
            currentQuantity = null;
            controlView.setCurrentQuality(null);
        }
    }

    /**
     * 手机直播的画面是竖的，全屏时不转横屏
     */
    public void setPhonePlayMode(boolean phonePlayMode) {
        this.phonePlayMode = phonePlayMode;
    }

    /**
     * 直播的几路清晰度
     */
    public void setCustomTrackInfos(List<CustomTrackInfo> trackInfos) {
        // Null becomes an empty list so the never-null rule holds; quality is forced when there
        // are no custom tracks.
        this.customTrackInfos = trackInfos == null ? new ArrayList<CustomTrackInfo>() : trackInfos;
        controlView.setForceQuality(customTrackInfos.isEmpty());
        controlView.setCurrentQuality(currentQuantity);
    }

    public void setCurrentQuantity(String quantity) {
        this.currentQuantity = quantity;
        controlView.setCurrentQuality(quantity);
    }

    public void setOnCustomQuantityClickListener(QualityView.OnCustomQuantityClickListener listener) {
        qualityView.setOnCustomQuantityClickListener(listener);
    }

    public View getPPTView() {
        return controlView.getPPTView();
    }

    public void setOnPPTClickListener(OnPPTClickListener listener) {
        this.pptClickListener = listener;
    }

    private void initCoverView() {
        coverView = new CoverView(getContext());
        coverView.setCoverViewVisible(GONE);
        coverView.setOnPlayClickListener(new CoverView.OnPlayClickListener() {
            @Override
            public void onPlayClick() {
                if (playerCoverClickListener != null) {
                    // The outer listener hears the click first; the stored source is then prepared
                    // with playOnPrepared set, so playback starts once preparation finishes. With
                    // no source set, only the cover is hidden.
                    playerCoverClickListener.onCoverClick();
                }
                coverView.setVisibility(GONE);
                playOnPrepared = true;
                if (vidAuth != null) {
                    prepareVidAuth(vidAuth);
                } else if (urlSource != null) {
                    prepareUrlSource(urlSource);
                }
            }
        });
        addFullSizeView(coverView);
    }

    /**
     * 封面图
     */
    public void setCoverUrl(String coverUrl) {
        coverView.setPlayButtonVisible(true);
        if (!TextUtils.isEmpty(coverUrl)) {
            // Glide is bound to this view; an empty URL leaves whatever image the cover already
            // shows.
            Glide.with(this).load(coverUrl).into(coverView.getCoverImageView());
        }
    }

    /**
     * 直播暂停：停止拉流，显示直播封面
     */
    public void showLivePause(String logoUrl) {
        // Playback stops and the cover comes back without its play button, so the user cannot
        // restart the stream from it.
        stop();
        hideControls();
        tipsView.hideAll();
        coverView.setPlayButtonVisible(false);
        coverView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this).load(logoUrl).into(coverView.getCoverImageView());
        }
        ToastUtils.show(getContext(), "直播暂停中");
    }

    private void initGestureView() {
        gestureView = new GestureView(getContext());
        addFullSizeView(gestureView);
        gestureView.setOnGestureListener(new GestureView.GestureListener() {
            @Override
            public void onHorizontalDistance(float startX, float endX) {
                // Swipe seeking is ignored for live streams, before init(), and in any state other
                // than paused, started or prepared.
                if (liveMode || player == null) {
                    return;
                }
                if (playerState == IPlayer.paused || playerState == IPlayer.started || playerState == IPlayer.prepared) {
                    long duration = player.getDuration();
                    // The swipe distance is scaled to the duration across the view width; the cast
                    // truncates the pixel distance first. Example: a 540px swipe on a 1080px-wide
                    // view over a 20-minute video (1,200,000 ms) gives a step of 600,000 ms.
                    // calculateSeekPosition divides it by 3 to 200,000, which is added to
                    // currentPosition. Math.max avoids dividing by zero before layout.
                    long step = (long) (endX - startX) * duration / Math.max(getWidth(), 1);
                    int targetPosition = calculateSeekPosition(duration, currentPosition, step);
                    // This only previews the target: the real seek happens in onGestureEnd, which
                    // reads the position back from the control bar.
                    seeking = true;
                    controlView.setVideoPosition(targetPosition);
                    requestThumbnail(targetPosition);
                    showThumbnailPreview();
                }
            }

            @Override
            public void onLeftVerticalDistance(float startY, float endY) {
                // The offset is a percentage of the view height, positive for downward movement;
                // for example, 270px on a 540px-tall view gives 50.
                int offsetY = (int) ((endY - startY) * 100 / Math.max(getHeight(), 1));
                if (gestureHelper != null) {
                    gestureHelper.showBrightnessDialog(AliyunVodPlayerView.this, screenBrightness);
                    // The dialog's returned value becomes the new brightness and is applied to the
                    // window on each move.
                    screenBrightness = gestureHelper.updateBrightnessDialog(offsetY);
                    setWindowBrightness(screenBrightness);
                }
            }

            @Override
            public void onRightVerticalDistance(float startY, float endY) {
                if (player == null) {
                    return;
                }
                int offsetY = (int) ((endY - startY) * 100 / Math.max(getHeight(), 1));
                if (gestureHelper != null) {
                    // The player's 0 to 1 volume is shown as 0 to 100 and scaled back; for
                    // example, 0.6 is shown as 60, and a returned 75 sets 0.75.
                    gestureHelper.showVolumeDialog(AliyunVodPlayerView.this, player.getVolume() * 100);
                    float volume = gestureHelper.updateVolumeDialog(offsetY);
                    player.setVolume(volume / 100);
                }
            }

            @Override
            public void onGestureEnd() {
                if (gestureHelper != null) {
                    gestureHelper.dismissBrightnessDialog();
                    gestureHelper.dismissVolumeDialog();
                }
                if (seeking && player != null) {
                    int seekPos = controlView.getVideoPosition();
                    // A drag to or past the end seeks to one second before the end; for example, a
                    // duration of 600,000 gives 599,000. For a clip under one second the result is
                    // negative, and the else branch just clears seeking without a seek.
                    if (seekPos >= player.getDuration()) {
                        seekPos = (int) (player.getDuration() - 1000);
                    }
                    if (seekPos >= 0) {
                        seekTo(seekPos);
                    } else {
                        seeking = false;
                    }
                    hideThumbnailPreview();
                }
            }

            @Override
            public void onSingleTap() {
                // A single tap toggles the control bar; the gesture layer's own visibility is left
                // alone.
                if (controlView.getVisibility() != VISIBLE) {
                    controlView.show();
                } else {
                    controlView.hide(ViewAction.HideType.Normal);
                }
            }

            @Override
            public void onDoubleTap() {
                togglePlayPause();
            }
        });
    }

    /**
     * 根据时长缩放滑动偏移，时长越长每个像素移动得越少
     */
    private int calculateSeekPosition(long duration, long currentPosition, long deltaPosition) {
        // Longer media move less per swiped pixel: 60 minutes or more divides by 10, over 30 by 5,
        // over 10 by 3, and over 3 by 2; 3 minutes or less keeps the full step. For a 45-minute
        // video a 600,000 ms step becomes 120,000 ms.
        long totalMinutes = duration / 1000 / 60;
        if (totalMinutes >= 60) {
            deltaPosition = deltaPosition / 10;
        } else if (totalMinutes > 30) {
            deltaPosition = deltaPosition / 5;
        } else if (totalMinutes > 10) {
            deltaPosition = deltaPosition / 3;
        } else if (totalMinutes > 3) {
            deltaPosition = deltaPosition / 2;
        }
        // The target is clamped to between 0 and the duration, so swipes past either end stop at
        // the edge.
        long seekPosition = Math.max(0, Math.min(duration, deltaPosition + currentPosition));
        return (int) seekPosition;
    }

    private void setWindowBrightness(int brightness) {
        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Window brightness takes a fraction; 128 becomes about 0.502.
            lp.screenBrightness = brightness / 255.0f;
            window.setAttributes(lp);
        }
    }

    private void initThumbnailView() {
        thumbnailView = new ThumbnailView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(thumbnailView, lp);
    }

    private void requestThumbnail(int position) {
        if (thumbnailHelper != null && thumbnailReady) {
            // The bitmap arrives later through onThumbnailGetSuccess, which fills in both the
            // image and the time label.
            thumbnailHelper.requestBitmapAtPosition(position);
        }
    }

    private void showThumbnailPreview() {
        if (!thumbnailReady) {
            return;
        }
        thumbnailView.showThumbnailView();
        ImageView imageView = thumbnailView.getThumbnailImageView();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The image is a third of the screen width, with a height of half that minus 10dp; on a
        // 1080px screen at density 3.0 it is 360 by 150 pixels.
        layoutParams.width = ScreenUtils.getWidth(getContext()) / 3;
        layoutParams.height = layoutParams.width / 2 - SizeUtils.dp2px(10f);
        imageView.setLayoutParams(layoutParams);
    }

    private void hideThumbnailPreview() {
        thumbnailView.hideThumbnailView();
    }

    private void initControlView() {
        controlView = new ControlView(getContext());
        addFullSizeView(controlView);
        controlView.setOnPlayStateClickListener(new ControlView.OnPlayStateClickListener() {
            @Override
            public void onPlayStateClick() {
                togglePlayPause();
            }
        });
        controlView.setOnSeekListener(new ControlView.OnSeekListener() {
            @Override
            public void onSeekEnd(int position) {
                // The final bar position is set before seeking, and seekTo also starts playback.
                controlView.setVideoPosition(position);
                seekTo(position);
                hideThumbnailPreview();
            }

            @Override
            public void onSeekStart(int position) {
                // Setting seeking here stops position events from moving the bar while the thumb
                // is held.
                seeking = true;
                showThumbnailPreview();
            }

            @Override
            public void onProgressChanged(int seekPosition) {
                requestThumbnail(seekPosition);
            }
        });
        controlView.setOnQualityBtnClickListener(new ControlView.OnQualityBtnClickListener() {
            @Override
            public void onQualityBtnClick(View anchorView, List<TrackInfo> qualities, String currentQuality) {
                // Custom tracks take precedence and use the stored currentQuantity rather than the
                // control bar's current quality.
                if (!customTrackInfos.isEmpty()) {
                    qualityView.setCustomQuality(customTrackInfos, currentQuantity);
                } else {
                    qualityView.setQuality(qualities, currentQuality);
                }
                qualityView.showAtTop(anchorView);
            }

            @Override
            public void onHideQualityView() {
                qualityView.hide();
            }
        });
        controlView.setOnScreenLockClickListener(new ControlView.OnScreenLockClickListener() {
            @Override
            public void onScreenLockClick() {
                setScreenLocked(!screenLocked);
            }
        });
        controlView.setOnScreenModeClickListener(new ControlView.OnScreenModeClickListener() {
            @Override
            public void onScreenModeClick() {
                // The mode toggles, but setScreenMode keeps Full while the screen is locked.
                setScreenMode(screenMode == AliyunScreenMode.Small ? AliyunScreenMode.Full : AliyunScreenMode.Small);
            }
        });
        controlView.setOnBackClickListener(new ControlView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                // When handleBackPressed does not consume the press (Small mode), the press goes
                // on to the Activity.
                if (!handleBackPressed() && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        controlView.setOnShowMoreClickListener(new ControlView.OnShowMoreClickListener() {
            @Override
            public void onShowMoreClick() {
                // 更多：直播没有倍速
                if (!liveMode) {
                    controlView.hide(ViewAction.HideType.Normal);
                    speedView.show();
                }
            }
        });
        controlView.setOnScreenShotClickListener(new ControlView.OnScreenShotClickListener() {
            @Override
            public void onScreenShotClick() {
                if (!screenLocked) {
                    ToastUtils.show(getContext(), "功能正在开发中, 敬请期待....");
                }
            }
        });
        controlView.setOnScreenRecoderClickListener(new ControlView.OnScreenRecoderClickListener() {
            @Override
            public void onScreenRecoderClick() {
                if (!screenLocked) {
                    ToastUtils.show(getContext(), "功能正在开发中, 敬请期待....");
                }
            }
        });
        controlView.getPPTView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pptClickListener != null) {
                    pptClickListener.onPPTClick();
                }
            }
        });
    }

    private void initQualityView() {
        qualityView = new QualityView(getContext());
        addFullSizeView(qualityView);
        qualityView.setOnQualityClickListener(new QualityView.OnQualityClickListener() {
            @Override
            public void onQualityClick(TrackInfo trackInfo) {
                if (player != null) {
                    // The loading tip shown here is removed by onChangedSuccess or onChangedFail.
                    tipsView.showNetLoadingTipView();
                    player.selectTrack(trackInfo.getIndex());
                }
            }
        });
    }

    private void initSpeedView() {
        speedView = new SpeedView(getContext());
        addFullSizeView(speedView);
        speedView.setOnSpeedClickListener(new SpeedView.OnSpeedClickListener() {
            @Override
            public void onSpeedClick(SpeedView.SpeedValue value) {
                // Any value not matched below, including Normal, plays at 1.0; OneQuartern plays
                // at 1.25, OneHalf at 1.5 and Twice at 2.0.
                float speed = 1.0f;
                if (value == SpeedView.SpeedValue.OneQuartern) {
                    speed = 1.25f;
                } else if (value == SpeedView.SpeedValue.OneHalf) {
                    speed = 1.5f;
                } else if (value == SpeedView.SpeedValue.Twice) {
                    speed = 2f;
                }
                if (player != null) {
                    player.setSpeed(speed);
                }
                // The highlight moves to the new value even when no player exists yet.
                speedView.setSpeed(value);
            }

            @Override
            public void onHide() {
            }
        });
    }

    private void initTipsView() {
        tipsView = new TipsView(getContext());
        tipsView.setOnTipClickListener(new TipsView.OnTipClickListener() {
            @Override
            public void onContinuePlay() {
                tipsView.hideAll();
                // A paused or prepared player just resumes; otherwise the current source is
                // prepared again, and the vidAuth branch sets playOnPrepared so that playback
                // begins once it is ready.
                if (playerState == IPlayer.paused || playerState == IPlayer.prepared) {
                    start();
                } else if (vidAuth != null) {
                    playOnPrepared = true;
                    prepareVidAuth(vidAuth);
                } else if (urlSource != null) {
                    prepareUrlSource(urlSource);
                }
            }

            @Override
            public void onStopPlay() {
                tipsView.hideAll();
                // Stopping means the Activity is closed, when the context is one.
                stop();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }

            @Override
            public void onRetryPlay() {
                reprepare();
            }

            @Override
            public void onReplay() {
                tipsView.hideAll();
                controlView.reset();
                gestureView.reset();
                if (player != null) {
                    // Replay seeks the player to 0 and starts it directly; the state listener then
                    // updates the play button.
                    player.seekTo(0);
                    player.start();
                }
            }

            @Override
            public void onNext() {
                tipsView.hideAll();
            }
        });
        addFullSizeView(tipsView);
    }

    private void hideControls() {
        gestureView.hide(ViewAction.HideType.Normal);
        controlView.hide(ViewAction.HideType.Normal);
    }

    @Override
    public void setTheme(Theme theme) {
        // The theme reaches only direct children that implement ITheme; deeper views get it only
        // if such a child passes it on.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ITheme) {
                ((ITheme) child).setTheme(theme);
            }
        }
    }

    public View getControlViewTitleBar() {
        return controlView.getTitleBar();
    }

    public void setTitleBarPadding(int left, int top, int right, int bottom) {
        controlView.getTitleBar().setPadding(left, top, right, bottom);
    }

    public void setAutoPlay(boolean autoPlay) {
        // Stored for a player created later, and applied at once if one already exists.
        this.autoPlay = autoPlay;
        if (player != null) {
            player.setAutoPlay(autoPlay);
        }
    }

    /**
     * 点播：vid + 播放凭证
     *
     * @param autoPlay false 时显示封面，点击封面上的播放再开始
     */
    public void setVidAuth(VidAuth vidAuth, boolean autoPlay) {
        init();
        // The region and type are written to static fields of PlayParameter, so they are shared
        // across the process. resetPlayback stops the old playback before the source is swapped.
        vidAuth.setRegion(PlayParameter.PLAY_PARAM_REGION);
        PlayParameter.PLAY_PARAM_TYPE = "vidauth";
        resetPlayback();
        this.vidAuth = vidAuth;
        this.urlSource = null;
        // The control bar takes its title and forced-quality flag from the credentials.
        controlView.setForceQuality(vidAuth.isForceQuality());
        controlView.setTitle(vidAuth.getTitle());
        coverView.setPlayButtonVisible(true);
        // The autoPlay argument only chooses between the cover and an immediate prepare; it does
        // not change the autoPlay field set by setAutoPlay.
        coverView.setVisibility(autoPlay ? GONE : VISIBLE);
        // On mobile data the cover is hidden and the network prompt is shown instead;
        // onContinuePlay prepares the source later.
        if (NetWatchdog.is4GConnected(getContext())) {
            coverView.setVisibility(GONE);
            tipsView.showNetChangeTipView();
        } else if (autoPlay) {
            playOnPrepared = true;
            prepareVidAuth(vidAuth);
        }
    }

    public void setAuthInfo(VidAuth vidAuth, boolean autoPlay) {
        setVidAuth(vidAuth, autoPlay);
    }

    /**
     * 直播拉流地址（或本地文件）
     */
    public void setLocalSource(UrlSource urlSource) {
        init();
        // The type and URI are written to static fields of PlayParameter, which are shared across
        // the process.
        PlayParameter.PLAY_PARAM_TYPE = "localSource";
        PlayParameter.PLAY_PARAM_URL = urlSource.getUri();
        resetPlayback();
        this.urlSource = urlSource;
        this.vidAuth = null;
        if (!TextUtils.isEmpty(urlSource.getTitle())) {
            controlView.setTitle(urlSource.getTitle());
        }
        // Here the source is prepared right away unless on mobile data. resetPlayback has cleared
        // playOnPrepared, so whether playback starts after preparing depends on the player's own
        // autoPlay setting.
        coverView.setVisibility(GONE);
        if (NetWatchdog.is4GConnected(getContext())) {
            tipsView.showNetChangeTipView();
        } else {
            prepareUrlSource(urlSource);
        }
    }

    private void prepareVidAuth(VidAuth vidAuth) {
        tipsView.showNetLoadingTipView();
        controlView.setIsMtsSource(false);
        qualityView.setIsMtsSource(false);
        // This assumes init() has already created the player; both public setters call it first.
        player.setDataSource(vidAuth);
        player.prepare();
    }

    private void prepareUrlSource(UrlSource urlSource) {
        tipsView.showNetLoadingTipView();
        // Quality is forced unless custom live tracks are set.
        controlView.setForceQuality(customTrackInfos.isEmpty());
        controlView.setIsMtsSource(false);
        qualityView.setIsMtsSource(false);
        player.setDataSource(urlSource);
        player.prepare();
    }

    /**
     * 出错后重试
     */
    private void reprepare() {
        // Retry prepares again whatever source the player already holds, without setting it again,
        // and without setting playOnPrepared.
        seeking = false;
        tipsView.hideAll();
        controlView.reset();
        gestureView.reset();
        if (player != null) {
            tipsView.showNetLoadingTipView();
            player.prepare();
        }
    }

    /**
     * Flags and UI are cleared first, then the player is stopped, so no stale state carries over
     * to the next source.
     */
    private void resetPlayback() {
        seeking = false;
        needResume = false;
        playOnPrepared = false;
        currentPosition = 0;
        bufferPosition = 0;
        tipsView.hideAll();
        controlView.reset();
        gestureView.reset();
        resetDanmaku();
        stop();
    }

    private void handlePrepared() {
        // The thumbnail state is cleared first so that a preview from the previous source cannot
        // show, even if no media info is available.
        thumbnailReady = false;
        thumbnailView.setThumbnailPicture(null);
        if (player == null) {
            return;
        }
        MediaInfo mediaInfo = player.getMediaInfo();
        tipsView.hideNetLoadingTipView();
        if (mediaInfo == null) {
            return;
        }
        List<Thumbnail> thumbnails = mediaInfo.getThumbnailList();
        if (thumbnails != null && !thumbnails.isEmpty()) {
            // A new helper is made on each prepare, from the first thumbnail entry only.
            thumbnailHelper = new ThumbnailHelper(thumbnails.get(0).mURL);
            thumbnailHelper.setOnPrepareListener(new ThumbnailHelper.OnPrepareListener() {
                @Override
                public void onPrepareSuccess() {
                    thumbnailReady = true;
                }

                @Override
                public void onPrepareFail() {
                    thumbnailReady = false;
                }
            });
            thumbnailHelper.setOnThumbnailGetListener(new ThumbnailHelper.OnThumbnailGetListener() {
                @Override
                public void onThumbnailGetSuccess(long position, ThumbnailBitmapInfo info) {
                    if (info != null && info.getThumbnailBitmap() != null) {
                        Bitmap bitmap = info.getThumbnailBitmap();
                        thumbnailView.setTime(DurationFormatter.formatMs(position));
                        thumbnailView.setThumbnailPicture(bitmap);
                    }
                }

                @Override
                public void onThumbnailGetFail(long position, String msg) {
                }
            });
            thumbnailHelper.prepare();
        }
        // The media info's duration is overwritten with the player's value before the control bar
        // reads it.
        mediaInfo.setDuration((int) player.getDuration());
        String definition = currentQuantity;
        // With custom tracks the stored currentQuantity is shown; otherwise the current VOD
        // track's definition is shown, or the literal "FD" when there is none.
        if (customTrackInfos.isEmpty()) {
            TrackInfo trackInfo = player.currentTrack(TrackInfo.Type.TYPE_VOD);
            definition = trackInfo != null ? trackInfo.getVodDefinition() : "FD";
        }
        controlView.setMediaInfo(mediaInfo, definition);
        // The hide type is set back to Normal before the layers are shown, since completion and
        // errors hide them with End.
        controlView.setHideType(ViewAction.HideType.Normal);
        gestureView.setHideType(ViewAction.HideType.Normal);
        controlView.show();
        gestureView.show();
    }

    private void handleInfo(InfoBean infoBean) {
        if (infoBean.getCode() == InfoCode.AutoPlayStart) {
            controlView.setPlayState(ControlView.PlayState.Playing);
        } else if (infoBean.getCode() == InfoCode.BufferedPosition) {
            // Buffered and current positions come as milliseconds in the extra value.
            bufferPosition = infoBean.getExtraValue();
            controlView.setVideoBufferPosition((int) bufferPosition);
        } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
            currentPosition = infoBean.getExtraValue();
            // The bar follows playback only while playing and not seeking, so a drag in progress
            // keeps its position.
            if (!seeking && playerState == IPlayer.started) {
                controlView.setVideoPosition((int) currentPosition);
            }
        }
    }

    public void showError(int errorCode, String errorEvent, String message) {
        // Playback stops and the cover is hidden so that the error tip is what the user sees.
        stop();
        controlView.setPlayState(ControlView.PlayState.NotPlaying);
        gestureView.hide(ViewAction.HideType.End);
        controlView.hide(ViewAction.HideType.End);
        coverView.setVisibility(GONE);
        tipsView.showNetErrorTipView(errorCode, errorEvent, message);
    }

    private void togglePlayPause() {
        // A pause made by the user clears needResume, so returning to the foreground does not
        // restart playback; any other state does nothing.
        if (playerState == IPlayer.started) {
            pause();
            // 用户暂停的，回到前台不自动继续
            needResume = false;
        } else if (playerState == IPlayer.paused || playerState == IPlayer.prepared) {
            start();
        }
        // The listener gets playerState as reported by the player at that moment, which may still
        // be the state from before the click.
        if (playStateBtnListener != null) {
            playStateBtnListener.onPlayStateBtnClick(playerState);
        }
    }

    /**
     * 开始播放（已准备好或暂停中）
     */
    public void start() {
        // The button shows Playing even without a player. player.start is only called from paused
        // or prepared; in other states only the layers and danmaku are refreshed.
        controlView.setPlayState(ControlView.PlayState.Playing);
        if (player == null) {
            return;
        }
        controlView.show();
        gestureView.show();
        if (playerState == IPlayer.paused || playerState == IPlayer.prepared) {
            player.start();
        }
        resumeDanmaku();
    }

    public void pause() {
        controlView.setPlayState(ControlView.PlayState.NotPlaying);
        if (player == null) {
            return;
        }
        // needResume records whether playback was running, so needResume() can tell a background
        // pause from an idle state.
        needResume = playerState == IPlayer.started;
        if (playerState == IPlayer.started || playerState == IPlayer.prepared) {
            player.pause();
        }
        pauseDanmaku();
    }

    /**
     * onPause 时正在播放，onResume 时要继续
     */
    public boolean needResume() {
        // The flag only counts if the player is still paused; a stop or error in between cancels
        // the resume.
        return needResume && playerState == IPlayer.paused;
    }

    public void resume() {
        needResume = false;
        start();
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        controlView.setPlayState(ControlView.PlayState.NotPlaying);
    }

    /**
     * 跳到指定位置并播放
     */
    public void seekTo(long position) {
        if (player == null) {
            return;
        }
        // seeking stays true until onSeekComplete or completion clears it.
        seeking = true;
        seekDanmakuTo(position);
        // Durations up to 5 minutes (300,000 ms) use accurate seeking and longer ones inaccurate
        // seeking. Playback then starts in every case, so a seek made while paused also resumes.
        player.seekTo(position, player.getDuration() <= 5 * 60 * 1000 ? IPlayer.SeekMode.Accurate : IPlayer.SeekMode.Inaccurate);
        player.start();
        controlView.setPlayState(ControlView.PlayState.Playing);
    }

    public boolean isPlaying() {
        return playerState == IPlayer.started;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return player != null ? (int) player.getDuration() : 0;
    }

    public void setScreenLocked(boolean locked) {
        screenLocked = locked;
        controlView.setScreenLockStatus(locked);
        gestureView.setScreenLockStatus(locked);
    }

    public void setScreenMode(AliyunScreenMode targetMode) {
        // A locked screen always stays Full. The small height is captured only on the change from
        // Small to Full, before screenMode is overwritten.
        AliyunScreenMode mode = screenLocked ? AliyunScreenMode.Full : targetMode;
        if (mode == AliyunScreenMode.Full && screenMode == AliyunScreenMode.Small) {
            smallModeHeight = getHeight();
        }
        screenMode = mode;
        controlView.setScreenModeStatus(mode);
        speedView.setScreenMode(mode);
        guideView.setScreenMode(mode);
        // Orientation, the fullscreen flag and the size are only changed for an Activity context,
        // and the size only once layout params exist.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (mode == AliyunScreenMode.Full) {
                // 手机直播的画面是竖的，全屏不转横屏
                activity.setRequestedOrientation(phonePlayMode
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                // Small mode always goes back to portrait and restores the captured height when
                // there is one.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (smallModeHeight > 0) {
                        layoutParams.height = smallModeHeight;
                    }
                }
            }
            if (layoutParams != null) {
                setLayoutParams(layoutParams);
            }
        }
    }

    public AliyunScreenMode getScreenMode() {
        return screenMode;
    }

    /**
     * 返回键：全屏时退回小屏
     *
     * @return true 已处理
     */
    public boolean handleBackPressed() {
        // In Full mode the press is always consumed; while locked it does nothing else, so back
        // cannot leave a locked fullscreen.
        if (screenMode == AliyunScreenMode.Full) {
            if (!screenLocked) {
                setScreenMode(AliyunScreenMode.Small);
            }
            return true;
        }
        return false;
    }

    public void setLockPortraitMode(LockPortraitListener lockPortraitMode) {
        this.lockPortraitMode = lockPortraitMode;
    }

    public LockPortraitListener getLockPortraitMode() {
        return lockPortraitMode;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        this.outPreparedListener = listener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        this.outRenderingStartListener = listener;
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
        this.playStateBtnListener = listener;
    }

    public void setOnPlayerCoverClickListener(OnPlayerCoverClickListener listener) {
        this.playerCoverClickListener = listener;
    }

    public void setOnDanMuPreparedListener(OnDanMuPreparedListener listener) {
        this.danMuPreparedListener = listener;
        // A preparation that finished before any listener existed is delivered here once.
        if (danMuPreparedPending && listener != null) {
            danMuPreparedPending = false;
            listener.onDanMuPrepared();
        }
    }

    // 弹幕

    private void initDanmaku() {
        danmakuView = new DanmakuView(getContext());
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, new float[]{3}).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setMaximumLines((Map) null).preventOverlapping(null).setDanmakuMargin(40);
        // The parser yields an empty set, so items only come from addDanMu and sendDanMu.
        danmakuParser = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Without a listener the event is kept pending for setOnDanMuPreparedListener.
                if (danMuPreparedListener != null) {
                    danMuPreparedListener.onDanMuPrepared();
                } else {
                    danMuPreparedPending = true;
                }
                // The danmaku view starts and then pauses at once unless the video is playing, so
                // it follows the player state.
                danmakuView.start();
                if (!isPlaying()) {
                    danmakuView.pause();
                }
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void drawingFinished() {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }
        });
        danmakuView.enableDanmakuDrawingCache(true);
        addFullSizeView(danmakuView);
    }

    /**
     * 准备弹幕，准备好后回调 {@link OnDanMuPreparedListener}（监听还没设置时，在设置时回调）
     */
    public void prepareDanMu() {
        danmakuView.prepare(danmakuParser, danmakuContext);
    }

    /**
     * 添加定时弹幕
     *
     * @param time 出现的播放时间（毫秒）
     */
    public void addDanMu(String content, long time) {
        addDanmakuAt(content, time);
    }

    /**
     * 发送弹幕：在当前播放位置显示
     */
    public void sendDanMu(String content) {
        // The danmaku's time comes from the danmaku view's own clock, not from the player
        // position.
        addDanmakuAt(content, danmakuView.getCurrentTime());
    }

    private void addDanmakuAt(String content, long time) {
        // The factory may return null, in which case the item is dropped without notice. Text size
        // is 12sp converted to pixels.
        danmakuContext.setCacheStuffer(new SpannedCacheStuffer(), null);
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null) {
            return;
        }
        danmaku.text = content;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.setTime(time);
        danmaku.textSize = SizeUtils.sp2px(12f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.GRAY;
        danmakuView.addDanmaku(danmaku);
    }

    public void hideDanMu() {
        danmakuView.setVisibility(GONE);
    }

    public void showDanMu() {
        danmakuView.setVisibility(VISIBLE);
    }

    private void resumeDanmaku() {
        // Resume, pause and seek all check isPrepared so that calls before prepareDanMu do
        // nothing.
        if (danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    private void pauseDanmaku() {
        if (danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    private void seekDanmakuTo(long position) {
        if (danmakuView.isPrepared()) {
            danmakuView.seekTo(position);
        }
    }

    private void resetDanmaku() {
        // All items are removed; if the view is prepared, it is also paused and rewound to 0 for
        // the next source.
        danmakuView.removeAllDanmakus(true);
        if (danmakuView.isPrepared()) {
            danmakuView.pause();
            danmakuView.seekTo(0L);
        }
    }

    // 释放

    public void onDestroy() {
        release();
    }

    /**
     * 停止监听，释放播放器
     */
    public void release() {
        // Teardown order: stop the watchdogs, clear and free danmaku, close the dialogs, then stop
        // and free the player and mark the state idle.
        if (networkMonitor != null) {
            networkMonitor.stopWatch();
        }
        if (orientationWatchDog != null) {
            orientationWatchDog.destroy();
        }
        resetDanmaku();
        danmakuView.release();
        if (gestureHelper != null) {
            gestureHelper.dismissBrightnessDialog();
            gestureHelper.dismissVolumeDialog();
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playerState = IPlayer.idle;
    }

    // 监听

    public interface OnPlayStateBtnClickListener {
        /**
         * @param playerState 点击后的播放器状态
         */
        void onPlayStateBtnClick(int playerState);
    }

    /**
     * Called before the cover hides and before the source is prepared.
     */
    public interface OnPlayerCoverClickListener {
        void onCoverClick();
    }

    /**
     * May be called from setOnDanMuPreparedListener instead of the danmaku callback when
     * preparation finished first.
     */
    public interface OnDanMuPreparedListener {
        void onDanMuPrepared();
    }

    public interface OnPPTClickListener {
        void onPPTClick();
    }

    /**
     * 创建成功的回调
     */
    public interface OnCreateSuccessListener {
        void onCreateSuccess();
    }
}
