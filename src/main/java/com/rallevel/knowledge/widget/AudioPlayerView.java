/*
 * Lays out an audio/video player as a stack of full-size child views (cover image, cover, gesture
 * layer, danmaku layer, control bar, quality and speed pickers, tips overlay) and drives the
 * shared AudioPlayer singleton from them. Player events reach this view through the
 * AudioPlayer.AudioPlayChangeListener overrides, which forward to static handler objects holding
 * weak references; those call private handleX methods that update fields such as playerState,
 * currentPosition and seeking, and refresh the UI. A source is set through setVidAuth, setVidSts
 * or setLocalSource, each of which clears the old source, resets playback, stores the new one and
 * plays it unless a mobile network is detected. Control-bar and gesture input meet in
 * togglePlayPause, seekTo2 and setScreenMode, and the network watchdog runs only between attach
 * and detach.
 */
package com.rallevel.knowledge.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.Thumbnail;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;
import com.aliyun.thumbnail.ThumbnailBitmapInfo;
import com.aliyun.thumbnail.ThumbnailHelper;
import com.aliyun.utils.VcPlayerLog;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.rallevel.knowledge.R;
import com.rallevel.player.constants.PlayParameter;
import com.rallevel.player.listener.LockPortraitListener;
import com.rallevel.player.theme.ITheme;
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
import com.rallevel.player.widget.AliyunScreenMode;
import com.rallevel.player.widget.AliyunVodPlayerView;
import com.rallevel.player.widget.AudioPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Player callbacks arrive through the onX2 overrides at the bottom of the class; the private
 * handleX methods they reach are the only places that read player events into this view's fields.
 */
public class AudioPlayerView extends RelativeLayout implements ITheme, AudioPlayer.AudioPlayChangeListener {

    private static final String TAG = "AudioPlayerView";
    /**
     * Only setCurrentSpeed writes this; the speed picker sets the player speed directly and does
     * not update it.
     */
    private float currentSpeed;
    /**
     * Written by setCurrentVolume and by the right-side swipe; getCurrentVolume reads the player
     * rather than this field.
     */
    private float currentVolume;
    /***播放地址*/
    private UrlSource urlSource;
    /**
     * At most one of urlSource, vidSts and vidAuth is non-null after a set call, because each
     * setter calls clearSources first; onContinuePlay tries them in the order vidAuth, vidSts,
     * urlSource.
     */
    private VidSts vidSts;
    private VidAuth vidAuth;
    /**
     * Milliseconds, filled in by handlePrepared from the player once the media is prepared.
     */
    private long duration;
    /**
     * Obtained from AudioPlayer.Companion.getInstance(), so every AudioPlayerView shares one
     * player; methods that reach player.getPlayer() act on that shared instance.
     */
    private AudioPlayer player;
    /**
     * Each handler below holds only a weak reference back to this view and drops the event when
     * the view has been collected.
     */
    private PreparedHandler preparedListener;
    private TrackChangedHandler trackChangedListener;
    private ErrorHandler errorListener;
    private CompletionHandler completionListener;
    private StateChangedHandler stateChangedListener;
    private SeekCompleteHandler seekCompleteListener;
    private InfoHandler infoListener;
    private LoadingStatusHandler loadingListener;
    private RenderingStartHandler renderingStartListener;
    /***未播放过的媒体资源，用于记录相应的媒体资源是否播放过*/
    private Map<MediaInfo, Boolean> playedMediaInfo = new HashMap<>();
    private AliyunVodPlayerView.OnCreateSuccessListener createSuccessListener;
    private SeekStartListener seekStartListener;
    private ControlView.OnShowMoreClickListener showMoreListener;
    /***竖屏锁定*/
    private LockPortraitListener lockPortraitMode = null;
    /***屏幕锁定 默认不开启*/
    private boolean screenLocked = false;
    /***小屏高度*/
    private int smallModeHeight;
    /***屏幕模式*/
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    /***是否拖动Seek跳转*/
    private boolean seeking = false;
    /**
     * When true, releasing the seek bar only clears seeking and issues no seek; every reset path
     * sets it back to false.
     */
    private boolean skipSeek = false;
    private ImageView coverImageView;
    /**
     * Rebuilt in handlePrepared from the first thumbnail URL of each prepared media; null until
     * media with thumbnails is prepared.
     */
    private ThumbnailHelper thumbnailHelper;

    private CoverView coverView;
    private TipsView tipsView;

    private ControlView controlView;

    /***消息回调*/
    private EventHandler eventHandler = new EventHandler(this);
    private GestureView gestureView;
    private OrientationWatchDog orientationWatchDog;
    private QualityView qualityView;
    private SpeedView speedView;
    private GuideView guideView;

    /**
     * Buffered position in milliseconds from InfoCode.BufferedPosition events; resetPlayback puts
     * it back to 0.
     */
    private long bufferPosition = 0L;
    /**
     * Playback position in milliseconds from InfoCode.CurrentPosition events; the horizontal swipe
     * uses it as the starting point for its seek target.
     */
    private long currentPosition = 0L;
    private PlayStateBtnClickListener playStateBtnListener;
    /**
     * Holds IPlayer state constants; written by updatePlayerState and by onInfo2, and read by
     * togglePlayPause, start2, pause2 and isPlaying.
     */
    private int playerState = IPlayer.idle;
    private ThumbnailView thumbnailView;
    private PlayViewClickListener playViewClickListener = null;
    private NetConnectedListener netConnectedListener = null;
    private NetWatchdog networkMonitor;
    private OrientationChangeListener orientationChangeListener;
    private IPlayer.OnSeiDataListener seiDataListener = null;
    private GestureDialogManager gestureHelper;
    /***当前播放的媒体资源*/
    private MediaInfo currentMediaInfo;
    /**
     * Set only by the ThumbnailHelper prepare callbacks and cleared at the start of
     * handlePrepared; preview and thumbnail requests do nothing while it is false.
     */
    private boolean thumbnailReady = false;

    /***视频弹幕*/
    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuFactory;
    private boolean danmakuEnabled = false;
    private DanMuPreparedListener danMuPreparedListener = null;
    /**
     * Brightness on a 0–255 scale; setWindowBrightness divides by 255 when applying it to the
     * window.
     */
    private int screenBrightness;

    /**
     * Each constructor ends in initViews, so the child views and the player registration exist as
     * soon as construction returns.
     */
    public AudioPlayerView(Context context) {
        super(context);
        initViews();
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Children are added in the order of these init calls and RelativeLayout draws later children
     * on top, so the cover image is lowest and the tips view highest; setTheme must run after them
     * because it only visits existing children.
     */
    private void initViews() {
        initCoverImage();
        initCoverView();
        initGestureView();
        initDanmaku();
        initControlView();
        initQualityView();
        initSpeedView();
        initTipsView();
        initNetworkMonitor();
        initGestureHelper();
        setTheme(AliyunVodPlayerView.Theme.Blue);
        hideControls();


        // The AudioPlayer instance is shared, and this view registers as one of its listeners
        // until it leaves its window. Registration happens before the handler fields below are
        // assigned. The onX overrides null-check each handler, so a callback arriving before then
        // is dropped.
        this.player = AudioPlayer.Companion.getInstance();
        player.addOnAudioPlayChangeListener( this);
        preparedListener = new PreparedHandler(this);
        errorListener = new ErrorHandler(this);
        infoListener = new InfoHandler(this);
        stateChangedListener = new StateChangedHandler(this);
        seekCompleteListener = new SeekCompleteHandler(this);
        loadingListener = new LoadingStatusHandler(this);
        renderingStartListener = new RenderingStartHandler(this);
        completionListener = new CompletionHandler(this);
        trackChangedListener = new TrackChangedHandler(this);

    }

    /**
     * 获取控制View，用于自定义播放过程中的控制View需求
     *
     * @return ControlView的TitleBar部分
     */
    public View getControlViewTitleBar() {
        // controlView is created in initViews, so this does not return through a null control view
        // after construction.
        return controlView.getTitleBar();
    }

    @Override
    public void setTheme(AliyunVodPlayerView.Theme theme) {
        // Only direct children that implement ITheme receive the theme; nested views are reached
        // only if such a child passes it on.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof ITheme) {
                ((ITheme) childAt).setTheme(theme);
            }
        }
    }


    /**
     * 设置当前速率
     *
     * @param speed
     */
    public void setCurrentSpeed(float speed) {
        this.currentSpeed = speed;
    }

    /**
     * 当前速率
     *
     * @return
     */
    public float getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * 设置当前音量
     *
     * @param volume
     */
    public void setCurrentVolume(float volume) {
        // The value is handed to the player unchanged; the right-side swipe instead passes the
        // dialog value divided by 100.
        this.currentVolume = volume;
        player.getPlayer().setVolume(volume);
    }

    /**
     * 获取当前音量
     * @return
     */
    public float getCurrentVolume() {
        // Reads the live volume from the shared player and falls back to 0 when no player exists.
        if (player.getPlayer() != null) {
            return player.getPlayer().getVolume();
        }
        return 0;
    }
    /**
     * 隐藏
     */
    private void hideControls() {
        // Uses HideType.Normal, unlike the error and completion paths which hide with
        // HideType.End.
        if (gestureView != null) {
            gestureView.hide(ViewAction.HideType.Normal);
        }
        if (controlView != null) {
            controlView.hide(ViewAction.HideType.Normal);
        }
    }
    /**
     * 初始化网络监听
     */
    private void initNetworkMonitor() {
        // Both watchdog listeners reach this view: NetworkChangeHandler through a weak reference,
        // ConnectionListener as an inner class; the watch itself starts in onAttachedToWindow.
        Context context = getContext();
        networkMonitor = new NetWatchdog(context);
        networkMonitor.setNetChangeListener(new NetworkChangeHandler(this));
        networkMonitor.setNetConnectedListener(new ConnectionListener(this));
    }

    // The watchdog runs while the view is in a window: the course screen never calls onDestroy
    // on this view, so the watch is stopped when the view leaves its window.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        networkMonitor.startWatch();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Registration with the shared player happens only in initViews, so once this runs the
        // view gets no further player callbacks, even if it is attached again later.
        networkMonitor.stopWatch();
        player.removeOnAudioPlayChangeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * 从WIFI切换到移动网络，暂停播放，并显示确认框
     */
    private void onWifiToMobile() {
        VcPlayerLog.d(TAG, "onWifiTo4G");
        // An error tip takes priority: while it is shown the network change is ignored and
        // playback is not paused again.
        if (tipsView.isErrorShow()) {
            return;
        }
        // Playback stays paused until the user presses continue on the net-change tip, which calls
        // start2 when the state is paused or prepared.
        pause2();
        if (gestureView != null) {
            gestureView.hide(ViewAction.HideType.Normal);
        }
        controlView.hide(ViewAction.HideType.Normal);
        if (tipsView != null) {
            tipsView.showNetChangeTipView();
        }
    }

    /**
     * 从移动网络切换到WIFI，关闭确认框
     */
    private void onMobileToWifi() {
        VcPlayerLog.d(TAG, "on4GToWifi");
        // Only the confirmation tip is hidden; playback that was paused on the switch to mobile is
        // not resumed here.
        if (tipsView.isErrorShow()) {
            return;
        }
        if (tipsView != null) {
            tipsView.hideNetChangeTipView();
        }
    }

    /**
     * 网络断开连接的处理逻辑
     */
    private void onNetDisconnected() {
        VcPlayerLog.d(TAG, "onNetDisconnected");
    }


    /**
     * 处理横竖屏切换，并通知方向监听
     */
    private void handleOrientationChange(boolean isLandscape) {
        //屏幕锁定以后，不再进行横竖屏切换
        if (screenLocked) {
            return;
        }

        // Only a landscape flag in Full mode with no lock-portrait listener drops to Small;
        // onKeyDown passes true, so a key press in full screen returns to Small in that case.
        if (screenMode == AliyunScreenMode.Full) {
            if (getLockPortraitMode() == null) {
                if (isLandscape) {
                    //全屏状态下 变成竖屏
                    setScreenMode(AliyunScreenMode.Small, false);
                }
            }
        }

        //通知横竖屏切换
        if (orientationChangeListener != null) {
            // The listener receives the mode after any switch above, e.g. Full before the call and
            // Small after it.
            orientationChangeListener.onOrientationChanged(isLandscape, screenMode);
        }
    }

    /**
     * 初始化手势helper
     */
    private void initGestureHelper() {
        Context context = getContext();
        // gestureHelper stays null outside an Activity, and then the swipe callbacks show no
        // dialogs, change no brightness or volume, and never set seeking.
        if (context instanceof Activity) {
            gestureHelper = new GestureDialogManager((Activity) context);
        }
    }

    private void initTipsView() {
        tipsView = new TipsView(getContext());

        tipsView.setOnTipClickListener(new TipsView.OnTipClickListener() {
            @Override
            public void onContinuePlay() {
                //继续网络播放
                VcPlayerLog.d(TAG, "playerState = " + playerState);
                // Resumes in place when the player is paused or prepared; otherwise the stored
                // source is played again from scratch, so a stopped player restarts with its last
                // source.
                tipsView.hideAll();
                if(playerState == IPlayer.paused || playerState == IPlayer.prepared){
                    start2();
                }else if(vidAuth != null){
                    playVidAuth(vidAuth);
                }else if(vidSts != null){
                    playVidSts(vidSts);
                }else if(urlSource != null){
                    playUrlSource(urlSource);
                }
            }

            @Override
            public void onStopPlay() {
                //停止播放
                tipsView.hideAll();
                // Stops the shared player and then finishes the host Activity when the context is
                // one.
                stopPlayback();

                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onReplay() {
                //重播
                restartPlayback();
            }

            @Override
            public void onRetryPlay() {
                //重试
                reprepare();
            }

            @Override
            public void onNext() {
            }
        });

        addFullSizeView(tipsView);
    }

    /**
     * 重新开始播放
     */
    public void restartPlayback() {
        skipSeek = false;
        seeking = false;
        // The restart seeks to 0, and that position is written to the bar after
        // controlView.reset(). The player is not prepared again here; a seek is issued and
        // playback is started.
        int currentPosition = 0;
        VcPlayerLog.d(TAG, " currentPosition = " + currentPosition);
        if (tipsView != null) {
            tipsView.hideAll();
        }
        if (controlView != null) {
            controlView.reset();
            controlView.setVideoPosition(currentPosition);
        }
        if (gestureView != null) {
            gestureView.reset();
        }
        // Nothing is issued without a player; seekAndStart picks accurate or inaccurate seeking
        // from the media duration before starting.
        if (player.getPlayer() != null) {
            if (tipsView != null) {
                tipsView.showNetLoadingTipView();
            }
            if (!isLocalPath()) {
                isRemoteUrl();
            }
            seekAndStart(currentPosition);
        }
    }

    /**
     * 当播放器出错时，重新开始播放
     */
    public void reprepare() {
        // Re-prepares whatever data source the player already holds; handlePrepared then rebuilds
        // the controls and hides the loading tip.
        skipSeek = false;
        seeking = false;
        if (tipsView != null) {
            tipsView.hideAll();
        }
        if (controlView != null) {
            controlView.reset();
        }
        if (gestureView != null) {
            gestureView.reset();
        }
        if (player.getPlayer() != null) {
            if (tipsView != null) {
                tipsView.showNetLoadingTipView();
            }
            player.getPlayer().prepare();
        }
    }

    /**
     * 停止播放并重置按钮状态
     */

    private void resetPlayback() {
        // Run by each set call before a new source is stored, so positions, seek flags and
        // overlays start clean and the old media is stopped first.
        skipSeek = false;
        seeking = false;
        currentPosition = 0;
        bufferPosition = 0;
        if (tipsView != null) {
            tipsView.hideAll();
        }
        if (controlView != null) {
            controlView.reset();
        }
        if (gestureView != null) {
            gestureView.reset();
        }
        stopPlayback();
    }

    /**
     * 初始化封面
     */
    private void initCoverImage() {
        // The lowest child; setBackgroundCoverView loads an image into it with CENTER_CROP
        // scaling.
        coverImageView = new ImageView(getContext());
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addFullSizeView(coverImageView);
    }

    public void setBackgroundCoverView(String url) {
        // Glide.with(View) ties the request to the host of this view, so the load is cleared with
        // that host's lifecycle.
        Glide.with(this)
                .load(url)
                .into(coverImageView);
    }
    /**
     * 初始化封面view
     */
    private void initCoverView() {
        coverView = new CoverView(getContext());
        // Hidden at start; setVidAuth shows it when autoPlay is false so the user can start
        // playback by tapping it.
        coverView.setCoverViewVisible(View.GONE);
        coverView.setOnPlayClickListener(new CoverView.OnPlayClickListener() {
            @Override
            public void onPlayClick() {
                coverView.setVisibility(View.GONE);
               // Plays the stored vidAuth only; urlSource and vidSts are not started from the
               // cover.
               playVidAuth(vidAuth);
            }
        });
        addFullSizeView(coverView);
    }

    /**
     * 初始化控制栏View
     */
    private void initControlView() {
        controlView = new ControlView(getContext());
        addFullSizeView(controlView);
        controlView.setOnPlayStateClickListener(new ControlView.OnPlayStateClickListener() {
            @Override
            public void onPlayStateClick() {
               // The play button and a double tap share togglePlayPause, so both follow the same
               // state rules.
               togglePlayPause();
            }
        });
        controlView.setOnSeekListener(new ControlView.OnSeekListener() {

            @Override
            public void onSeekEnd(int position) {
                //seek到指定位置
                if (controlView != null) {
                    // The bar shows the released position at once, before the player reports a new
                    // CurrentPosition.
                    controlView.setVideoPosition(position);
                }
                if (skipSeek) {
                    seeking = false;
                } else {
                    // seekTo2 sets seeking, which stays true until handleSeekComplete, so position
                    // updates do not pull the bar back meanwhile.
                    seekTo2(position);
                    if (seekStartListener != null) {
                        seekStartListener.onSeekStart(position);
                    }
                    hideThumbnailPreview();
                }
            }

            @Override
            public void onSeekStart(int position) {
                // Setting seeking here stops handleInfo from moving the bar while the user drags
                // it.
                seeking = true;
                if (thumbnailReady) {
                    showThumbnailPreview();
                }
            }

            @Override
            public void onProgressChanged(int seekPosition) {
                // Each drag step asks for a thumbnail; the bitmap arrives later through the
                // listener set in handlePrepared.
                requestThumbnail(seekPosition);
            }
        });
        controlView.setOnMenuClickListener(new ControlView.OnMenuClickListener() {

        });

        controlView.setOnDownloadClickListener(new ControlView.OnDownloadClickListener() {
            @Override
            public void onDownloadClick() {
                // Compares the global PlayParameter.PLAY_PARAM_TYPE, not the source held by this
                // view; local sources show a not-supported toast instead of forwarding the click.
                if ("localSource".equals(PlayParameter.PLAY_PARAM_TYPE)) {
                    ToastUtils.show(getContext(), getResources().getString(R.string.alivc_video_not_support_download));
                } else {
                    if (playViewClickListener != null) {
                        playViewClickListener.onPlayViewClick(screenMode, AliyunVodPlayerView.PlayViewType.Download);
                    }
                }
            }
        });

        controlView.setOnQualityBtnClickListener(new ControlView.OnQualityBtnClickListener() {

            @Override
            public void onQualityBtnClick(View anchorView, List<TrackInfo> qualities, String mediaQuality) {
                // The list and the current quality come from the control view; picking one calls
                // selectTrack, whose outcome comes back through onTrackChangedSuccess or
                // onTrackChangedFail.
                qualityView.setQuality(qualities, mediaQuality);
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
                // Toggles from the current field, so two presses restore the original lock state.
                setScreenLocked(!screenLocked);
            }
        });

        controlView.setOnScreenModeClickListener(new ControlView.OnScreenModeClickListener() {
            @Override
            public void onScreenModeClick() {
                // setScreenMode forces Full while locked, so the style below follows the resulting
                // screenMode; e.g. locked in Full, the press targets Small but the view stays Full
                // with the full-screen style.
                AliyunScreenMode targetMode = screenMode == AliyunScreenMode.Small ? AliyunScreenMode.Full : AliyunScreenMode.Small;
                setScreenMode(targetMode, false);
                if (screenMode == AliyunScreenMode.Full) {
                    controlView.setFullScreenStyle();
                } else if (screenMode == AliyunScreenMode.Small) {
                    controlView.setSmallScreenStyle();
                }
            }
        });


        controlView.setOnBackClickListener(new ControlView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                // 返回按钮点击事件
                if (screenMode == AliyunScreenMode.Full) {
                    //全屏状态下退回到小屏状态
                    setScreenMode(AliyunScreenMode.Small, false);
                } else if (screenMode == AliyunScreenMode.Small) {
                    //小屏状态下退回
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
                if (screenMode == AliyunScreenMode.Small) {
                    controlView.setSmallScreenStyle();
                }
            }
        });

        controlView.setOnShowMoreClickListener(new ControlView.OnShowMoreClickListener() {
            @Override
            public void onShowMoreClick() {
                // Forwards only when an outside listener has been set; nothing else happens on
                // this click.
                if (showMoreListener != null) {
                    showMoreListener.onShowMoreClick();
                }
            }
        });

        controlView.setOnScreenShotClickListener(new ControlView.OnScreenShotClickListener() {
            @Override
            public void onScreenShotClick() {
                // Screenshot and recording clicks only show a toast, and do nothing at all while
                // the screen is locked.
                if (!screenLocked) {
                    //截屏点击事件
                    ToastUtils.show(getContext(), "功能正在开发中, 敬请期待....");
                }
            }
        });
        controlView.setOnScreenRecoderClickListener(new ControlView.OnScreenRecoderClickListener() {
            @Override
            public void onScreenRecoderClick() {
                if (!screenLocked) {
                    //录制点击事件
                    ToastUtils.show(getContext(), "功能正在开发中, 敬请期待....");
                }
            }
        });

    }

    /**
     * No request is made until the helper for the current media has reported a successful prepare.
     */
    private void requestThumbnail(int seekPosition) {
        if (thumbnailHelper != null && thumbnailReady) {
            thumbnailHelper.requestBitmapAtPosition(seekPosition);
        }
    }

    private void hideThumbnailPreview() {
        if (thumbnailView != null) {
            thumbnailView.hideThumbnailView();
        }
    }

    private void showThumbnailPreview() {
        // The preview appears only when thumbnails for the current media are ready; otherwise the
        // drag shows just the bar position.
        if (thumbnailView != null && thumbnailReady) {
            thumbnailView.showThumbnailView();

            //缩略图宽度为屏幕宽度的1/3
            ImageView imageView = thumbnailView.getThumbnailImageView();
            if (imageView != null) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                // The preview is one third of the screen wide and half that width less SizeUtils.px2dp(10f)
                // high. Example: a 1080 px screen gives 360 px wide and 180 less SizeUtils.px2dp(10f) high.
                layoutParams.width = ScreenUtils.getWidth(getContext()) / 3;
                layoutParams.height = layoutParams.width / 2 - SizeUtils.px2dp(10f);

                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 根据时长缩放滑动偏移，计算需要seek到的位置
     */
    public int calculateSeekPosition(long duration, long currentPosition, long deltaPosition) {
        long totalMinutes = duration / 1000 / 60;
        //以60分钟为界限
        int hours = (int) (totalMinutes / 60);
        // Only read when hours is 0, so here it equals totalMinutes.
        int leftMinutes = (int) (totalMinutes % 60);

        if (hours >= 1) {
            deltaPosition = deltaPosition / 10;
        } else {
            if (leftMinutes > 30) {
                deltaPosition = deltaPosition / 5;
            } else if (leftMinutes > 10) {
                deltaPosition = deltaPosition / 3;
            } else if (leftMinutes > 3) {
                deltaPosition = deltaPosition / 2;
            }
        }

        //计算需要seek到哪里
        long seekPosition = deltaPosition + currentPosition;
        if (seekPosition < 0) {
            seekPosition = 0;
        }
        if (seekPosition > duration) {
            seekPosition = duration;
        }
        // The clamped long is narrowed to int milliseconds for the seek bar and player calls.
        return (int) seekPosition;
    }

    /**
     * 设置创建交互session成功的回调
     *
     * @param listener
     */
    public void setCreateSuccessListener(AliyunVodPlayerView.OnCreateSuccessListener listener) {
        this.createSuccessListener = listener;
    }

    public void setScreenLocked(boolean isScreenLocked) {
        // The lock also blocks orientation changes, pins setScreenMode to Full, and changes what
        // onKeyDown returns.
        screenLocked = isScreenLocked;
        if (controlView != null) {
            controlView.setScreenLockStatus(screenLocked);
        }
        if (gestureView != null) {
            gestureView.setScreenLockStatus(screenLocked);
        }
    }

    /**
     * 初始化清晰度view
     */
    private void initQualityView() {
        qualityView = new QualityView(getContext());
        addFullSizeView(qualityView);
        qualityView.setOnQualityClickListener(new QualityView.OnQualityClickListener() {
            @Override
            public void onQualityClick(TrackInfo trackInfo) {
                // Selects by track index; the control view is updated only once the change
                // succeeds.
                player.getPlayer().selectTrack(trackInfo.getIndex());
            }
        });
    }

    /**
     * 初始化速率view
     */
    private void initSpeedView() {
        speedView = new SpeedView(getContext());
        addFullSizeView(speedView);
        speedView.setOnSpeedClickListener(new SpeedView.OnSpeedClickListener() {
            @Override
            public void onSpeedClick(SpeedView.SpeedValue speedValue) {
                // Normal maps to 1.0, OneQuartern to 1.25, OneHalf to 1.5 and Twice to 2.0; any
                // other value falls back to 1.0.
                float speed = 1.0f;
                if (speedValue != SpeedView.SpeedValue.Normal) {
                    if (speedValue == SpeedView.SpeedValue.OneQuartern) {
                        speed = 1.25f;
                    } else if (speedValue == SpeedView.SpeedValue.OneHalf) {
                        speed = 1.5f;
                    } else if (speedValue == SpeedView.SpeedValue.Twice) {
                        speed = 2f;
                    }
                }
                if (player.getPlayer() != null) {
                    player.getPlayer().setSpeed(speed);
                }
                // The picker shows the chosen value even when no player exists and the speed was
                // not applied.
                speedView.setSpeed(speedValue);
            }

            @Override
            public void onHide() {
            }
        });
    }
    private void togglePlayPause(){
        // Acts on the cached playerState: started pauses, paused or prepared starts, and idle,
        // stopped or error states change nothing.
        if (playerState == IPlayer.started) {
            pause2();
        } else if (playerState == IPlayer.paused || playerState == IPlayer.prepared) {
            start2();
        }
        if (playStateBtnListener != null) {
            // The listener gets playerState as it stands now, before any state callback from the
            // pause or start has updated it.
            playStateBtnListener.onPlayStateBtnClick(playerState);
        }

    }

    private void initGestureView() {
        //手势控制
        gestureView = new GestureView(getContext());
        addFullSizeView(gestureView);
        gestureView.setOnGestureListener(new GestureView.GestureListener() {
            @Override
            public void onHorizontalDistance(float startX, float endX) {
                // Maps the swipe to a time offset: step = dx × duration / width. Example: width
                // 1080, dx 108, duration 600,000 ms gives 60,000, which for a 10-minute media is
                // halved to 30,000 ahead of currentPosition.
                long duration = player.getPlayer().getDuration();
                long currentPosition = AudioPlayerView.this.currentPosition;
                int targetPosition = 0;
                if (playerState == IPlayer.paused
                        || playerState == IPlayer.started
                        || playerState == IPlayer.prepared) {
                    // The float difference is truncated to a whole pixel count before the
                    // multiply.
                    long step = (long) (endX - startX) * duration / getWidth();
                    targetPosition = calculateSeekPosition(duration, currentPosition, step);
                }
                if (gestureHelper != null) {
                    seeking = true;
                    //滑动距离转换
                    controlView.setVideoPosition(targetPosition);
                    requestThumbnail(targetPosition);
                    showThumbnailPreview();
                }
            }

            @Override
            public void onLeftVerticalDistance(float startY, float endY) {
                //亮度
                int offsetY = (int) ((endY - startY) * 100 / getHeight());

                if (gestureHelper != null) {
                    gestureHelper.showBrightnessDialog(AudioPlayerView.this, screenBrightness);
                    int currentBrightness = gestureHelper.updateBrightnessDialog(offsetY);
                    // The dialog's result becomes the new starting brightness for the next swipe
                    // as well as the window brightness.
                    screenBrightness = currentBrightness;
                    setWindowBrightness(currentBrightness);
                }

            }

            @Override
            public void onRightVerticalDistance(float startY, float endY) {
                //音频大小
                float volume = player.getPlayer().getVolume();
                // The player volume is on a 0–1 scale and the dialog uses 0–100, so it is
                // multiplied on the way in and divided by 100 on the way out; e.g. 0.5 shows as
                // 50.
                int offSetY = (int) ((endY - startY) * 100 / getHeight());

                if (gestureHelper != null) {
                    gestureHelper.showVolumeDialog(AudioPlayerView.this, volume * 100);
                    float currentVol = gestureHelper.updateVolumeDialog(offSetY);
                    currentVolume = currentVol;
                    player.getPlayer().setVolume(currentVol / 100);
                }
            }

            @Override
            public void onGestureEnd() {
                //手势结束
                if (gestureHelper != null) {
                    gestureHelper.dismissBrightnessDialog();
                    gestureHelper.dismissVolumeDialog();
                    // Only a horizontal swipe or a seek-bar drag leaves seeking set, so vertical
                    // swipes end here without seeking.
                    if (seeking) {
                        int seekPos = controlView.getVideoPosition();
                        if (seekPos >= player.getPlayer().getDuration()) {
                            // A target at or past the end is pulled back one second, e.g. 180,000
                            // becomes 179,000 for a 180,000 ms media.
                            seekPos = (int) (player.getPlayer().getDuration() - 1000);
                        }
                        if (seekPos >= 0) {
                            seekTo2(seekPos);
                            hideThumbnailPreview();
                        } else {
                            // A negative target, possible when the media is shorter than one
                            // second, issues no seek and just clears the flag.
                            seeking = false;
                        }
                    }
                }

            }

            @Override
            public void onSingleTap() {
                //显示手势控制
                if (controlView != null) {
                    // A single tap toggles the control bar only; the gesture layer keeps its own
                    // visibility.
                    if (controlView.getVisibility() != View.VISIBLE) {
                        controlView.show();
                    } else {
                        controlView.hide(ViewAction.HideType.Normal);
                    }
                }
            }

            @Override
            public void onDoubleTap() {
                //双击播放或者暂停
               togglePlayPause();
            }
        });
    }


    /**
     * 判断播放源是否为本地地址
     *
     * @return true：本地地址；false：非本地
     */
    private boolean isLocalPath() {
        // Reads the global PlayParameter settings rather than this view's source; vidsts is never
        // local.
        boolean isVidSts = "vidsts".equals(PlayParameter.PLAY_PARAM_TYPE);
        //如果是Vidsts播放方式，则不是本地地址
        if (isVidSts) {
            return false;
        } else {
            boolean isLocalSource = "localSource".equals(PlayParameter.PLAY_PARAM_TYPE);
            String scheme = null;
            if (isLocalSource) {
                Uri uri = Uri.parse(PlayParameter.PLAY_PARAM_URL);
                scheme = uri.getScheme();
            }
            // Any type other than vidsts and localSource also returns true, because scheme stays
            // null when no URL is parsed.
            return scheme == null;
        }
    }

    /**
     * 判断播放地址是否带有scheme
     *
     * @return true：带有scheme；false：不带scheme或Vidsts播放方式
     */
    private boolean isRemoteUrl() {
        // Parses PlayParameter.PLAY_PARAM_URL for every type except vidsts; true means the URL has
        // a scheme such as http.
        boolean isVidSts = "vidsts".equals(PlayParameter.PLAY_PARAM_TYPE);
        //如果是Vidsts播放方式，直接返回false
        if (isVidSts) {
            return false;
        } else {
            Uri uri = Uri.parse(PlayParameter.PLAY_PARAM_URL);
            String scheme = uri.getScheme();
            return scheme != null;
        }
    }

    public int getDuration() {
        if (player.getPlayer() != null) {
            // The player duration is narrowed to int milliseconds; 0 is returned when no player
            // exists.
            return (int)player.getPlayer().getDuration();
        } else {
            return 0;
        }
    }

    public void showError(int errorCode, String errorEvent, String message) {
        // Playback is paused and stopped before the error tip appears; the tip's retry calls
        // reprepare.
        pause2();
        stopPlayback();
        if (controlView != null) {
            controlView.setPlayState(ControlView.PlayState.NotPlaying);
        }
        if (tipsView != null) {
            if (gestureView != null) {
                // HideType.End is used here, as on completion, rather than the Normal type used
                // elsewhere.
                gestureView.hide(ViewAction.HideType.End);
            }
            controlView.hide(ViewAction.HideType.End);
            coverView.setVisibility(GONE);
            tipsView.showNetErrorTipView(errorCode, errorEvent, message);
        }

        if (coverView != null) {
            coverView.setVisibility(GONE);
        }

    }

    private void addFullSizeView(View view) {
        // Every overlay fills the whole view; stacking order comes only from the order of the add
        // calls.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    /**
     * 设置屏幕显示模式
     *
     * @param targetMode 当前屏幕模式。
     *                   {@link AliyunScreenMode#Small}：小屏<br>
     *                   {@link AliyunScreenMode#Full}：全屏
     */
    public void setScreenMode(AliyunScreenMode targetMode, boolean isFromUser) {
        VcPlayerLog.d(TAG, "mIsFullScreenLocked = " + screenLocked + " ，" +
                " targetMode = " + targetMode);
        //如果全屏锁定，就是全屏，否则mode是什么就选择什么
        AliyunScreenMode mode = screenLocked ? AliyunScreenMode.Full : targetMode;
        // The field changes only when the target differs from the current mode; the children below
        // still receive the resolved mode.
        if (targetMode != this.screenMode) {
            this.screenMode = mode;
        }
        if (controlView != null) {
            controlView.setScreenModeStatus(mode);
        }
        if (speedView != null) {
            speedView.setScreenMode(mode);
        }
        if (guideView != null) {
            guideView.setScreenMode(mode);
        }
        Context context = getContext();
        if (context instanceof Activity) {
            // The orientation request and layout sizes apply only inside an Activity; otherwise
            // just the children are told the new mode.
            if (mode == AliyunScreenMode.Full) {
                //全屏模式，切换成横屏
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = LayoutParams.MATCH_PARENT;
                layoutParams.width = LayoutParams.MATCH_PARENT;
            } else if (mode == AliyunScreenMode.Small) {
                //恢复竖屏
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // smallModeHeight is recorded by observeLayout each time the view becomes visible.
                layoutParams.height = smallModeHeight;
                layoutParams.width = LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * 获取当前屏幕模式
     *
     * @return 当前屏幕模式。
     * {@link AliyunScreenMode#Small}：小屏<br>
     * {@link AliyunScreenMode#Full}：全屏
     */
    public AliyunScreenMode getScreenMode() {
        return screenMode;
    }



    public void setVidAuth(VidAuth vidAuth,boolean autoPlay) {
        if (player.getPlayer() == null) {
            return;
        }

        // The region comes from the global PlayParameter and overwrites whatever region the caller
        // set.
        vidAuth.setRegion(PlayParameter.PLAY_PARAM_REGION);

        //如果设置自动播放，就隐藏封面
        coverView.setVisibility(autoPlay ? GONE:VISIBLE);
        // Old sources are dropped and playback stopped before the new auth is stored, so
        // onContinuePlay finds only this source.
        clearSources();
        resetPlayback();
        this.vidAuth = vidAuth;
        if (controlView != null) {
            controlView.setForceQuality(vidAuth.isForceQuality());
        }
        if (controlView != null) {
            // Controls and gestures stay hidden until handlePrepared shows them again.
            controlView.setVisibility(GONE);
        }
        if (gestureView != null) {
            gestureView.setVisibility(GONE);
        }
        // On a mobile connection nothing is played: the net-change tip is shown and its continue
        // button plays the stored vidAuth; without autoPlay on another network the cover's play
        // button starts it.
        if (NetWatchdog.is4GConnected(getContext())) {
            if (tipsView != null) {
                tipsView.showNetChangeTipView();
            }
            if (coverView != null) {
                coverView.setVisibility(GONE);
            }
        } else if (autoPlay) {
            //播放准备工作
            playVidAuth(vidAuth);
        }
    }

    /**
     * Unlike the URL and STS paths, this hands the source to AudioPlayer.setSource instead of
     * setting the data source and preparing the inner player here.
     */
    private void playVidAuth(VidAuth vidAuth) {
        if (tipsView != null) {
            tipsView.showNetLoadingTipView();
        }
        if (controlView != null) {
            controlView.setIsMtsSource(false);
        }
        if (qualityView != null) {
            qualityView.setIsMtsSource(false);
        }
        player.setSource(vidAuth);
    }

    /**
     * 清除资源
     */
    private void clearSources() {
        // Called by every set method so only the newest source can be replayed from the tips view.
        vidAuth = null;
        vidSts = null;
        urlSource = null;
    }



    public void setLocalSource(UrlSource urlSource) {
        if (player.getPlayer() == null) {
            return;
        }
        clearSources();
        resetPlayback();
        this.urlSource = urlSource;
        if (controlView != null) {
            // Local URLs always force quality, whatever the source carries.
            controlView.setForceQuality(true);
        }
        // As with the other sources, a mobile connection shows the tip instead of playing;
        // continue then plays urlSource.
        if (NetWatchdog.is4GConnected(getContext())) {
            if (tipsView != null) {
                tipsView.showNetChangeTipView();
            }
        } else {
            playUrlSource(urlSource);
        }
    }

    /**
     * Sets the data source and prepares it in that order; the prepared event then reaches
     * handlePrepared through onPrepared2.
     */
    private void playUrlSource(UrlSource urlSource) {
        if (controlView != null) {
            controlView.setForceQuality(true);
        }
        if (controlView != null) {
            controlView.setIsMtsSource(false);
        }
        if (qualityView != null) {
            qualityView.setIsMtsSource(false);
        }

        player.getPlayer().setDataSource(urlSource);
        player.getPlayer().prepare();
    }

    /**
     * 设置STS加密方式的网络资源播放地址
     *
     * @param vidSts 需要使用Vid，Accesskey以及SecreteKey，SecurityToken配置
     */
    public void setVidSts(VidSts vidSts) {
        // Without a player the call is ignored and the previous source stays stored.
        if (player.getPlayer() == null) {
            return;
        }
        clearSources();
        resetPlayback();
        this.vidSts = vidSts;
        if (controlView != null) {
            // Unlike setVidAuth, this path does not change the cover or hide the controls before
            // playing.
            controlView.setForceQuality(vidSts.isForceQuality());
        }
        if (NetWatchdog.is4GConnected(getContext())) {
            if (tipsView != null) {
                tipsView.showNetChangeTipView();
            }
        } else {
            playVidSts(vidSts);
        }
    }

    /**
     * Shows the loading tip before preparing; handlePrepared hides it once the media is ready.
     */
    private void playVidSts(VidSts vidSts) {
        if (tipsView != null) {
            tipsView.showNetLoadingTipView();
        }
        if (controlView != null) {
            controlView.setIsMtsSource(false);
        }
        if (qualityView != null) {
            qualityView.setIsMtsSource(false);
        }
        if (player.getPlayer() != null) {
            player.getPlayer().setDataSource(vidSts);
            player.getPlayer().prepare();
        }
    }

    /**
     * 设置视频画面的显示模式
     */
    public void setVideoScalingMode(IPlayer.ScaleMode scalingMode) {
        // Only applied when a player exists; the mode is not kept here for later players.
        if (player.getPlayer() != null) {
            player.getPlayer().setScaleMode(scalingMode);
        }
    }

    /**
     * 停止网络和方向监听，并暂停播放
     */
    public void onDestroy() {
        if (networkMonitor != null) {
            networkMonitor.stopWatch();
        }
        if (orientationWatchDog != null) {
            orientationWatchDog.stopWatch();
        }
        // pauseIfReady skips the pause entirely when no player exists, leaving the controls
        // unchanged.
        pauseIfReady();
    }

    /**
     * 播放器存在时暂停播放
     */
    private void pauseIfReady() {
        if (player.getPlayer() == null) {
            return;
        }
        pause2();
    }

    /**
     * 获取mediaInfo
     *
     * @return
     */
    public MediaInfo getMediaInfo() {
        // Reads the live value from the player, whereas getCurrentMediaInfo returns the copy taken
        // in handlePrepared.
        if (player.getPlayer() != null) {
            return player.getPlayer().getMediaInfo();
        }
        return null;
    }

    public boolean isPlaying() {
        // Uses the cached state, so it reflects the latest state callback rather than querying the
        // player.
        return playerState == IPlayer.started;
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * 当前准备好之后，开始播放
     */
    public void start2() {
        // The controls switch to the playing look even when the player is missing or not in a
        // startable state.
        if (controlView != null) {
            controlView.show();
            controlView.setPlayState(ControlView.PlayState.Playing);
        }
        if (player.getPlayer() == null) {
            return;
        }
        if (gestureView != null) {
            gestureView.show();
        }
        // Starting is only requested from paused or prepared; in other states only the UI and
        // danmaku change.
        if (playerState == IPlayer.paused || playerState == IPlayer.prepared) {
            player.getPlayer().start();
        }
        resumeDanmaku();
    }

    /**
     * 暂停播放
     */
    public void pause2() {
        if (controlView != null) {
            // The button shows not-playing before the player check, so the UI changes even without
            // a player.
            controlView.setPlayState(ControlView.PlayState.NotPlaying);
        }
        if (player.getPlayer() == null) {
            return;
        }
        // Prepared counts as pausable as well as started, so a pause right after preparing keeps
        // the media from auto-starting.
        if (playerState == IPlayer.started || playerState == IPlayer.prepared) {
            player.getPlayer().pause();
        }
        pauseDanmaku();
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        MediaInfo mediaInfo = null;
        Boolean isRecodeMedia = false;
        // The media info is read before stop so its played-record can be removed afterwards.
        if (player.getPlayer() != null && playedMediaInfo != null) {
            mediaInfo = player.getPlayer().getMediaInfo();
            isRecodeMedia = playedMediaInfo.get(mediaInfo);
        }
        if (player.getPlayer() != null) {
            player.getPlayer().stop();
        }
        if (controlView != null) {
            controlView.setPlayState(ControlView.PlayState.NotPlaying);
        }
        if (playedMediaInfo != null) {
            // Removes the entry that handleLoadingEnd added for this media; with no player the key
            // is null.
            playedMediaInfo.remove(mediaInfo);
        }
    }

    /**
     * 播放器跳转到指定位置，并开始播放
     */
    public void seekTo2(int time) {
        if (player.getPlayer() == null) {
            return;
        }
        // The danmaku timeline is moved to the same position so comments stay in step with the
        // media.
        seekDanmakuTo(time);
        // Stays true until handleSeekComplete, blocking position updates to the bar during the
        // seek.
        seeking = true;
        seekAndStart(time);
    }

    private void seekAndStart(int position) {
        seekWithMode(position);
        // Start is requested right after the seek whatever the previous state, so seeking a paused
        // media resumes it.
        player.getPlayer().start();
        if (controlView != null) {
            controlView.setPlayState(ControlView.PlayState.Playing);
        }
    }

    private void seekWithMode(int position) {
        //时长不超过5分钟时精确seek，否则非精确seek
        if (getDuration() <= 5 * 60 * 1000) {
            player.getPlayer().seekTo(position, IPlayer.SeekMode.Accurate);
        } else {
            player.getPlayer().seekTo(position, IPlayer.SeekMode.Inaccurate);
        }
    }

    /**
     * 设置标题栏是否要显示
     */
    public void setTitleBarCanShow(boolean isTitleCanShow) {
        if (controlView != null) {
            controlView.setTitleBarCanShow(isTitleCanShow);
        }
    }

    /**
     * 设置底部栏是否要显示
     */
    public void setControlBarCanShow(boolean isControlBarCanShow) {
        if (controlView != null) {
            controlView.setControlBarCanShow(isControlBarCanShow);
        }
    }

    /**
     * 获取sdk的版本号
     */
    public String getSDKVersion() {
        // Reports the player SDK's version through its static factory and needs no player
        // instance.
        return AliPlayerFactory.getSdkVersion();
    }

    public void setAutoPlay(boolean isAutoPlay) {
        // Passed straight to the shared player; it is not stored in this view.
        if (player.getPlayer() != null) {
            player.getPlayer().setAutoPlay(isAutoPlay);
        }
    }

    public Map<String, String> getAllDebugInfo() {
        player.getPlayer();
        return null;
    }

    public void setLockPortraitMode(LockPortraitListener lockPortraitMode) {
        // Only its presence matters here: a non-null value stops handleOrientationChange from
        // leaving full screen.
        this.lockPortraitMode = lockPortraitMode;
    }

    public LockPortraitListener getLockPortraitMode() {
        return lockPortraitMode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //全屏模式下，且不是home键和音量键
        if (screenMode == AliyunScreenMode.Full
                && keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            // In Full mode any key but home or volume tries to return to Small and reports false.
            handleOrientationChange(true);
            return false;
        }
        // Otherwise: unlocked gives true; locked gives true only for home, e.g. locked with back
        // pressed gives false.
        return !screenLocked || keyCode == KeyEvent.KEYCODE_HOME;
    }

    /**
     * 是否设置循环播放
     */
    public void setCirclePlay(boolean isCirclePlay) {
        if (player.getPlayer() != null) {
            // Looping is set on the shared player and applies to whatever it plays next.
            player.getPlayer().setLoop(isCirclePlay);
        }
    }

    /**
     * 设置渲染的镜像模式
     */
    public void setRenderMirrorMode(IPlayer.MirrorMode mirrorMode) {
        if (player.getPlayer() != null) {
            player.getPlayer().setMirrorMode(mirrorMode);
        }
    }

    /**
     * 设置渲染的旋转角度
     */
    public void setRenderRotate(IPlayer.RotateMode rotateMode) {
        if (player.getPlayer() != null) {
            player.getPlayer().setRotateMode(rotateMode);
        }
    }

    /**
     * 设置点击播放按钮的回调
     */
    public void setOnPlayStateBtnClickListener(PlayStateBtnClickListener playStateBtnListener) {
        this.playStateBtnListener = playStateBtnListener;
    }

    /**
     * 设置seek开始的监听
     */
    public void setOnSeekStartListener(SeekStartListener seekStartListener) {
        // Called from the seek bar's release with the target position, and only when skipSeek is
        // false.
        this.seekStartListener = seekStartListener;
    }

    /**
     * 设置播放器的view点击监听
     */
    public void setmOnPlayerViewClickListener(PlayViewClickListener playViewClickListener) {
        // Receives only the Download view type from this view, paired with the current screen
        // mode.
        this.playViewClickListener = playViewClickListener;
    }

    public void setOrientationChangeListener(OrientationChangeListener orientationChangeListener) {
        // Called from handleOrientationChange with the landscape flag and the resulting screen
        // mode.
        this.orientationChangeListener = orientationChangeListener;
    }

    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        // Forwarded by ConnectionListener, which reads this field at each event, so a listener set
        // after construction still receives events.
        this.netConnectedListener = netConnectedListener;
    }

    public MediaInfo getCurrentMediaInfo() {
        // The copy taken in handlePrepared; its duration was overwritten there with the player's
        // duration.
        return currentMediaInfo;
    }

    public void setScreenBrightness(int brightness) {
        // Sets the start value for the next brightness swipe without changing the window.
        this.screenBrightness = brightness;
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    /**
         * 准备成功的处理逻辑
         */
    private void handlePrepared() {
        //缩略图重置
        thumbnailReady = false;
        // Thumbnail state is cleared before anything else so a drag cannot show pictures from the
        // previous media while the new helper prepares.
        if (thumbnailView != null) {
            thumbnailView.setThumbnailPicture(null);
        }
        if (player.getPlayer() == null) {
            return;
        }
        currentMediaInfo = player.getPlayer().getMediaInfo();
        // Without media info the method stops here, so the controls stay hidden and the loading
        // tip stays up.
        if (currentMediaInfo == null) {
            return;
        }
        final List<Thumbnail> thumbnails = currentMediaInfo.getThumbnailList();
        if (thumbnails != null && thumbnails.size() > 0) {
            // Only the first thumbnail entry's URL is used; the previous helper is replaced, not
            // reused.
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
            // The prepare listener is attached before prepare runs; the get listener is attached
            // right after, before any thumbnail request can be made, since requests wait for
            // thumbnailReady.
            thumbnailHelper.prepare();
            thumbnailHelper.setOnThumbnailGetListener(new ThumbnailHelper.OnThumbnailGetListener() {
                @Override
                public void onThumbnailGetSuccess(long l, ThumbnailBitmapInfo thumbnailBitmapInfo) {
                    if (thumbnailBitmapInfo != null && thumbnailView != null) {
                        if (thumbnailBitmapInfo.getThumbnailBitmap() != null) {
                            Bitmap bitmap = thumbnailBitmapInfo.getThumbnailBitmap();
                            thumbnailView.setTime(DurationFormatter.formatMs(l));
                            thumbnailView.setThumbnailPicture(bitmap);
                        }
                    }
                }

                @Override
                public void onThumbnailGetFail(long l, String s) {
                }
            });
        }
        duration = player.getPlayer().getDuration();
        // The player's duration is written back into the snapshot as int milliseconds so the
        // control bar uses the prepared value.
        currentMediaInfo.setDuration((int)duration);
        TrackInfo trackInfo = player.getPlayer().currentTrack(TrackInfo.Type.TYPE_VOD);
        // "FD" is the definition shown when the player reports no VOD track.
        String currentDefinition = "FD";
        if(trackInfo != null){
            currentDefinition = trackInfo.getVodDefinition();
        }
        controlView.setMediaInfo(currentMediaInfo, currentDefinition);
        // HideType.Normal is set before show so the controls can hide again after an End-type hide
        // from an error or completion.
        controlView.setHideType(ViewAction.HideType.Normal);
        controlView.show();

        if (gestureView != null) {
            gestureView.setHideType(ViewAction.HideType.Normal);
            gestureView.show();
        }
        if (tipsView != null) {
            tipsView.hideNetLoadingTipView();
        }
    }

    private void observeLayout() {
        // The listener removes itself on its first layout, so each visibility change records the
        // height once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //获取view的高度。当view处于gone状态的时候，这个值是0。
                smallModeHeight = AudioPlayerView.this.getHeight();

            }
        });
    }

    /**
     * The pattern shared by every handler class here: a weak reference to the view, a null check,
     * then a call to the matching private handleX method.
     */
    public static class PreparedHandler implements IPlayer.OnPreparedListener {
        private WeakReference<AudioPlayerView> viewRef;

        public PreparedHandler(AudioPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onPrepared() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handlePrepared();
            }
        }
    }

    /**
     * 处理出错回调
     */
    private void handleError(com.aliyun.player.bean.ErrorInfo errorInfo) {
        if (tipsView != null) {
            tipsView.hideAll();
        }

        setScreenLocked(false);
        // The code is passed both as a number and as hexadecimal text, e.g. 255 becomes "ff".
        showError(errorInfo.getCode().getValue(), Integer.toHexString(errorInfo.getCode().getValue()), errorInfo.getMsg());
    }

    private static class ErrorHandler implements IPlayer.OnErrorListener {
        private WeakReference<AudioPlayerView> viewRef;

        public ErrorHandler(AudioPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onError(com.aliyun.player.bean.ErrorInfo errorInfo) {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleError(errorInfo);
            }
        }
    }

    /**
     * Buffering shows the buffer tip and freezes the danmaku until handleLoadingEnd resumes it.
     */
    private void handleLoadingBegin() {
        if (tipsView != null) {
            tipsView.showBufferLoadingTipView();
        }
        pauseDanmaku();
    }

    /**
     * Every progress event pauses the danmaku again; a report of 100 hides the buffer tip before
     * the end event arrives.
     */
    private void handleLoadingProgress(int percent) {
        if (tipsView != null) {
            tipsView.updateLoadingPercent(percent);
            if (percent == 100) {
                tipsView.hideBufferLoadingTipView();
            }
        }
        pauseDanmaku();
    }

    private void handleLoadingEnd() {
        resumeDanmaku();
        if (tipsView != null) {
            tipsView.hideBufferLoadingTipView();
        }
        // A visible error tip is hidden only when the cached state is started.
        if (isPlaying()) {
            tipsView.hideErrorTipView();
        }
        // Records the media prepared last as played; stopPlayback removes the entry again.
        playedMediaInfo.put(currentMediaInfo, true);
        // Message 1 makes EventHandler call onDestroy, but only if readyFlag was set by an earlier
        // message 0; the flag is then cleared.
        eventHandler.sendEmptyMessage(1);
    }

    /**
     * Routes the three loading events to handleLoadingBegin, handleLoadingProgress and
     * handleLoadingEnd; the network speed is dropped.
     */
    private static class LoadingStatusHandler implements IPlayer.OnLoadingStatusListener {

        private WeakReference<AudioPlayerView> viewRef;

        public LoadingStatusHandler(AudioPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLoadingBegin() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleLoadingBegin();
            }
        }

        @Override
        public void onLoadingProgress(int percent, float netSpeed) {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleLoadingProgress(percent);
            }
        }

        @Override
        public void onLoadingEnd() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleLoadingEnd();
            }
        }
    }

    private static class StateChangedHandler implements IPlayer.OnStateChangedListener {
        private WeakReference<AudioPlayerView> viewRef;

        public StateChangedHandler(AudioPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onStateChanged(int newState) {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.updatePlayerState(newState);
            }
        }

    }

    private void updatePlayerState(int newState) {
        // Every state is cached; only started changes the button, while the not-playing look is
        // set by pause2, stopPlayback and showError.
        this.playerState = newState;
        if (newState == IPlayer.stopped) {
            // 停止状态不做处理
        } else if (newState == IPlayer.started) {
            if (controlView != null) {
                controlView.setPlayState(ControlView.PlayState.Playing);
            }
        }
    }

    //供播放器按钮状态外层进行设置，用于外层SDK没有播放入口无法知晓播放器状态
    public void setPlayerBtnState(int state) {
        // Only started and paused change the button; other states are ignored, and playerState
        // itself is not changed.
        if (state == IPlayer.started) {
            if (controlView != null) {
                controlView.setPlayState(ControlView.PlayState.Playing);
            }
        } else if (state == IPlayer.paused) {
            if (controlView != null) {
                controlView.setPlayState(ControlView.PlayState.NotPlaying);
            }
        }
    }

    private static class CompletionHandler implements IPlayer.OnCompletionListener {
        private WeakReference<AudioPlayerView> viewRef;

        public CompletionHandler(AudioPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onCompletion() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleCompletion();
            }
        }
    }

    private void handleCompletion() {
        // The seek flag is cleared so position updates resume after a replay.
        seeking = false;
        if (tipsView != null) {
            if (gestureView != null) {
                gestureView.hide(ViewAction.HideType.End);
            }
            controlView.hide(ViewAction.HideType.End);
            // The replay tip's button calls restartPlayback, which seeks to 0 and starts.
            tipsView.showReplayTipView();
        }
    }

    private static class InfoHandler implements IPlayer.OnInfoListener {
        private WeakReference<AudioPlayerView> viewRef;

        public InfoHandler(AudioPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onInfo(InfoBean infoBean) {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleInfo(infoBean);
            }
        }
    }

    /**
     * 处理播放信息回调
     */
    private void handleInfo(InfoBean infoBean) {
        if (infoBean.getCode() == InfoCode.AutoPlayStart) {
            if (controlView != null) {
                controlView.setPlayState(ControlView.PlayState.Playing);
            }
        } else if (infoBean.getCode() == InfoCode.BufferedPosition) {
            // The buffer bar is fed the extra value narrowed to int milliseconds.
            bufferPosition = infoBean.getExtraValue();
            controlView.setVideoBufferPosition((int) bufferPosition);
        } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
            // The position is always stored, but the bar moves only when no seek is in progress
            // and the state is started, so a drag or pending seek is not overwritten.
            currentPosition = infoBean.getExtraValue();
            long minute = currentPosition / 1000 / 60;
            long second = currentPosition / 1000 % 60;
            if (controlView != null && !seeking && playerState == IPlayer.started) {
                controlView.setVideoPosition((int) currentPosition);
            }
        } else if (infoBean.getCode() == InfoCode.AutoPlayStart) {
            if (controlView != null) {
                controlView.setPlayState(ControlView.PlayState.Playing);
            }
        }
    }

    private static class RenderingStartHandler implements IPlayer.OnRenderingStartListener {
        private WeakReference<AudioPlayerView> viewRef;

        public RenderingStartHandler(AudioPlayerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onRenderingStart() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
               view.handleRenderingStart();
            }
        }
    }

    private void handleRenderingStart() {
        // Each rendering start prepares the danmaku view, whose prepared callback starts it, and
        // removes the cover.
        startDanmaku();
        coverView.setVisibility(GONE);
    }

    /**
     * 清晰度切换成功的处理逻辑
     */
    private void handleTrackChanged(TrackInfo info) {
        // Only VOD track changes update the quality label and restart playback; other track types
        // are ignored.
        if(info.getType() == TrackInfo.Type.TYPE_VOD){
            // 开始播放视频
            controlView.setCurrentQuality(info.getVodDefinition());
            // start2 only restarts the player when the cached state is paused or prepared.
            start2();
            if (tipsView != null) {
                tipsView.hideNetLoadingTipView();
            }
        }
    }

    private static class TrackChangedHandler implements IPlayer.OnTrackChangedListener {
        private WeakReference<AudioPlayerView> viewRef;

        public TrackChangedHandler(AudioPlayerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onChangedSuccess(TrackInfo info) {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleTrackChanged(info);
            }
        }

        @Override
        public void onChangedFail(TrackInfo trackInfo, com.aliyun.player.bean.ErrorInfo errorInfo) {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleTrackChangeFailed(trackInfo,errorInfo);
            }
        }
    }


    public PlayerConfig getPlayerConfig() {
        // Returns the shared player's configuration, or null when no player exists.
        if (player.getPlayer() != null) {
            return player.getPlayer().getConfig();
        }
        return null;
    }

    /**
     * 设置播放器的配置
     */
    public void setPlayerConfig(PlayerConfig config) {
        if (player.getPlayer() != null) {
            // Applies to the shared player, so every view using it sees the new configuration.
            player.getPlayer().setConfig(config);
        }
    }

    /**
     * 处理清晰度切换失败
     */
    private void handleTrackChangeFailed(TrackInfo info, com.aliyun.player.bean.ErrorInfo errorInfo) {
        if (tipsView != null) {
            tipsView.hideNetLoadingTipView();
        }
        // A failed quality switch stops playback instead of staying on the old track.
        stopPlayback();
    }

    private static class SeekCompleteHandler implements IPlayer.OnSeekCompleteListener {
        private WeakReference<AudioPlayerView> viewRef;

        public SeekCompleteHandler(AudioPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSeekComplete() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.handleSeekComplete();
            }
        }
    }

    private void handleSeekComplete() {
        // Re-enables position updates to the seek bar after seekTo2 or a restart.
        seeking = false;
    }

    /**
     * 退出全屏
     */
    public boolean exitFullScreen() {
        // Returns true only when it switched, so a caller can consume the back press; while locked
        // setScreenMode keeps Full yet this still returns true.
        if (screenMode == AliyunScreenMode.Full) {
            setScreenMode(AliyunScreenMode.Small, false);
            return true;
        }
        return false;
    }
    /**
     * 设置Window亮度
     */
    private void setWindowBrightness(int brightness) {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Maps 0–255 onto the window's 0–1 range, e.g. 128 gives about 0.502; outside an
            // Activity nothing is applied.
            lp.screenBrightness = brightness / 255.0f;
            window.setAttributes(lp);
        }
    }

    public long getCurrentPosition() {
        // The last position reported by the player in milliseconds, not one read from the player
        // now.
        return currentPosition;
    }


    public void resetDanmaku() {
        if (danmakuView == null) {
            return;
        }
        // Clears all comments, pauses and rewinds the danmaku timeline to 0.
        danmakuView.removeAllDanmakus(true);
        danmakuView.pause();
        danmakuView.seekTo(Long.valueOf(0));
    }


    public void startDanmaku() {
        if (danmakuView != null) {
            // The view is prepared with the empty parser, so shown comments come only from
            // addDanmaku and addTimedDanmaku.
            danmakuView.prepare(danmakuFactory, danmakuContext);
        }
    }

    public void resumeDanmaku() {
        // Resumes only a prepared, paused danmaku view, so a buffering end before the first
        // rendering start does nothing.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    private void pauseDanmaku() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    private void seekDanmakuTo(long position) {
        if (danmakuView != null) {
            danmakuView.seekTo(Long.valueOf(position));
        }
    }

    /**
     * 设置弹幕view的位置
     *
     * @param l
     * @param t
     * @param r
     * @param b
     */
    public void setDanmakuMargins(int l, int t, int r, int b) {
        // The margins are written into the existing layout params and take effect at the next
        // layout pass.
        LayoutParams layoutParams = (LayoutParams) danmakuView.getLayoutParams();
        layoutParams.setMargins(l, t, r, b);
    }

    /**
     * 添加定时弹幕
     *
     * @param danmuText
     * @param start
     */
    public void addTimedDanmaku(String danmuText, long start) {
        if (danmakuView == null) {
            return;
        }
        danmakuContext.setCacheStuffer(new master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer(), null);
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(master.flame.danmaku.danmaku.model.BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        danmaku.text = danmuText;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.setTime(start);
        danmaku.textSize = SizeUtils.sp2px(12f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.GRAY;
        danmakuView.addDanmaku(danmaku);
    }

    /***
     * 添加弹幕
     *
     * @param danmuText
     */
    public void addDanmaku(String danmuText) {
        if (danmakuView == null) {
            return;
        }
        danmakuContext.setCacheStuffer(new master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer(), null);
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(master.flame.danmaku.danmaku.model.BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        danmaku.text = danmuText;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.setTime(danmakuView.getCurrentTime());
        danmaku.textSize = SizeUtils.sp2px(12f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.GRAY;
        danmakuView.addDanmaku(danmaku);
    }

    private void initDanmaku() {
        danmakuView = new DanmakuView(getContext());

        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, new float[]{3}).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setMaximumLines((Map) null).preventOverlapping(null).setDanmakuMargin(40);
        if (danmakuView != null) {
            // The parser returns an empty collection, so nothing is loaded at prepare time.
            danmakuFactory = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
                @Override
                protected master.flame.danmaku.danmaku.model.IDanmakus parse() {
                    return new master.flame.danmaku.danmaku.model.android.Danmakus();
                }
            };
            danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // The outside listener is told before the danmaku starts, so it can add
                    // comments that show from the start.
                    if (danMuPreparedListener != null) {
                        danMuPreparedListener.onDanMuPrepared();
                    }
                    danmakuView.start();
                }

                @Override
                public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {

                }
            });
            danmakuView.enableDanmakuDrawingCache(true);
        }
        // Added after the gesture view, so the danmaku layer is drawn above it.
        addFullSizeView(danmakuView);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Each time the view becomes visible the small-mode height is measured again on the next
        // layout.
        if (visibility == VISIBLE) {
            observeLayout();
        }
    }

    public void showPlayingState() {
        // Shows the playing UI from AudioPlayer's own media info and definition without touching
        // playback.
        coverView.setVisibility(View.GONE);
        tipsView.hideAll();
        controlView.show();
        controlView.setPlayState(ControlView.PlayState.Playing);
        controlView.setMediaInfo(player.getMediaInfo(), player.getCurrentDefinition());
    }

    public void refreshPlayState(){
        // Syncs the button with the cached state; states other than started and paused leave it
        // unchanged.
        if(playerState == IPlayer.started){
            controlView.setPlayState(ControlView.PlayState.Playing);
        }else if(playerState == IPlayer.paused){
            controlView.setPlayState(ControlView.PlayState.NotPlaying);
        }
    }

    public void setOnDanMuPreparedListener(DanMuPreparedListener danMuPreparedListener) {
        // Called from the danmaku view's prepared callback, just before the danmaku starts.
        this.danMuPreparedListener = danMuPreparedListener;
    }

    @Override
    public void onPrepared2() {
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    @Override
    public void onTrackChangedSuccess(TrackInfo info) {
        if (trackChangedListener != null) {
            trackChangedListener.onChangedSuccess(info);
        }
    }

    @Override
    public void onTrackChangedFail(TrackInfo info, ErrorInfo errorInfo) {
        if (trackChangedListener != null) {
            trackChangedListener.onChangedFail(info, errorInfo);
        }
    }

    @Override
    public void onStateChanged2(int newState) {
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(newState);
        }
    }

    @Override
    public void onInfo2(InfoBean infoBean) {
        // The state is refreshed from the shared player before forwarding, so handleInfo's started
        // check uses the player's current state.
        playerState = player.getState();
        if (infoListener != null) {
            infoListener.onInfo(infoBean);
        }
    }

    @Override
    public void onRenderingStart2() {
        if (renderingStartListener != null) {
            renderingStartListener.onRenderingStart();
        }
    }

    @Override
    public void onError2(ErrorInfo errorInfo) {
        if (errorListener != null) {
            errorListener.onError(errorInfo);
        }
    }

    @Override
    public void onCompletion2() {
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    @Override
    public void onSeekComplete2() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete();
        }
    }

    @Override
    public void onLoadingBegin2() {
        if (loadingListener != null) {
            loadingListener.onLoadingBegin();
        }
    }

    @Override
    public void onLoadingEnd2() {
        if (loadingListener != null) {
            loadingListener.onLoadingEnd();
        }
    }

    @Override
    public void onLoadingProgress2(int percent, float netSpeed) {
        if (loadingListener != null) {
            loadingListener.onLoadingProgress(percent, netSpeed);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //****************************          各种监听器             *****************************************//
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public interface PlayStateBtnClickListener {
        /**
         * 播放按钮点击事件
         *
         * @param playerState 当前播放器状态
         */
        void onPlayStateBtnClick(int playerState);
    }

    /**
     * Receives the target position when the seek bar is released, before the seek completes.
     */
    public interface SeekStartListener {
        /**
         * seek后的位置
         *
         * @param position
         */
        void onSeekStart(int position);
    }

    /**
     * From this view only the download click produces an event, with the current screen mode.
     */
    public interface PlayViewClickListener {
        /**
         * 播放界面点击回调事件
         *
         * @param screenMode {@link AliyunScreenMode}，屏幕显示模式
         * @param viewType   {@link AliyunVodPlayerView.PlayViewType}，可点击View的类型
         */
        void onPlayViewClick(AliyunScreenMode screenMode, AliyunVodPlayerView.PlayViewType viewType);
    }

    /**
     * Both events come from NetWatchdog through ConnectionListener.
     */
    public interface NetConnectedListener {
        /**
         * 网络状态改变时触发
         */
        void onNetStateChanged(boolean isReconnect);

        /**
         * 网络连接回调
         */
        void onNetConnected();
    }

    /**
     * Fired once per danmaku prepare, which happens on every rendering start.
     */
    public interface DanMuPreparedListener {
        void onDanMuPrepared();
    }

    /**
     * Maps the watchdog's three callbacks to onWifiToMobile, onMobileToWifi and onNetDisconnected
     * through a weak reference.
     */
    private static class NetworkChangeHandler implements NetWatchdog.NetChangeListener {
        private WeakReference<AudioPlayerView> viewRef;

        public NetworkChangeHandler(AudioPlayerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onWifiTo4G() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.onWifiToMobile();
            }
        }

        @Override
        public void on4GToWifi() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.onMobileToWifi();
            }
        }

        @Override
        public void onNetDisconnected() {
            AudioPlayerView view = viewRef.get();
            if (view != null) {
                view.onNetDisconnected();
            }
        }
    }

    /**
     * 网络监听
     */
    private class ConnectionListener implements NetWatchdog.NetConnectedListener {

        /**
         * The argument is not kept; as an inner class it reads netConnectedListener from the outer
         * view at each event.
         */
        public ConnectionListener(AudioPlayerView view) {

        }

        @Override
        public void onNetStateChanged(boolean isReconnect) {
            if (netConnectedListener != null) {
                netConnectedListener.onNetStateChanged(isReconnect);
            }
        }

        @Override
        public void onNetConnected() {
            if (netConnectedListener != null) {
                netConnectedListener.onNetConnected();
            }
        }
    }

    /**
     * from is the landscape flag given to handleOrientationChange, to is the screen mode after any
     * switch it made.
     */
    public interface OrientationChangeListener {
        /**
         * 切换横竖屏时触发
         *
         * @param from 传入的横竖屏标记
         * @param to   当前屏幕模式
         */
        void onOrientationChanged(boolean from, AliyunScreenMode to);
    }

    /**
     * Two messages: what 0 sets readyFlag, and what 1 calls onDestroy once if readyFlag is set,
     * then clears it.
     */
    private static class EventHandler extends Handler {
        private WeakReference<AudioPlayerView> viewRef;
        private boolean readyFlag;

        public EventHandler(AudioPlayerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                readyFlag = true;
            }
            if (msg.what == 1) {
                AudioPlayerView view = viewRef.get();
                if (view != null && readyFlag) {
                    view.onDestroy();
                    readyFlag = false;
                }
            }
        }
    }
}
