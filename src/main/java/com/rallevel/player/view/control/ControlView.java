/*
 * Builds the player's control overlay in code. A top title bar, a bottom bar with play state,
 * position, seek bar, duration, quality and screen-mode buttons, a lock button on the left, and
 * screenshot and record buttons on the right. Most setters store a state field and then call
 * updateAllViews, which sets each child's visibility and text from that state in one pass. Clicks
 * are forwarded to whichever listeners are set. show schedules a hide after the auto-hide delay,
 * the seek bar pauses that while dragged, and an End hide blocks show until reset or setHideType.
 */
package com.rallevel.player.view.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.rallevel.player.theme.ITheme;
import com.rallevel.player.utils.TimeFormatUtils;
import com.rallevel.player.view.interfaces.ViewAction;
import com.rallevel.player.view.quality.QualityView;
import com.rallevel.player.widget.AliyunScreenMode;
import com.rallevel.player.widget.AliyunVodPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制栏：上面的标题栏（返回、标题、更多），下面的播放、进度、清晰度、全屏，左边的锁屏，全屏时右边的截图和录制
 */
public class ControlView extends RelativeLayout implements ViewAction, ITheme {

    /** 显示后多久自动隐藏 */
    private static final long AUTO_HIDE_DELAY = 5000;

    public enum PlayState {
        Playing, NotPlaying
    }

    private LinearLayout titleBar;
    private TextView backView;
    private TextView titleView;
    private TextView downloadView;
    private TextView moreView;
    private LinearLayout controlBar;
    private ImageView playStateView;
    private TextView positionView;
    private SeekBar seekBar;
    private TextView durationView;
    private TextView qualityView;
    private TextView pptView;
    private TextView screenModeView;
    private TextView screenLockView;
    private LinearLayout shotBar;

    private PlayState playState = PlayState.NotPlaying;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    /**
     * This is the last hide reason. End is kept by later hide calls, and show refuses to run while
     * it is set.
     */
    private HideType hideType = null;
    private boolean screenLocked = false;
    /**
     * These let each bar be hidden on its own; a screen lock hides both whatever these say.
     */
    private boolean titleBarCanShow = true;
    private boolean controlBarCanShow = true;
    private boolean forceQuality = false;
    private boolean isMtsSource = false;
    private boolean liveMode = false;
    /**
     * True while the user drags the seek bar, so playback updates do not move the thumb under the
     * finger.
     */
    private boolean seeking = false;
    /**
     * Read as milliseconds by TimeFormatUtils. Seek bar progress uses the same unit, because its
     * max is set to duration.
     */
    private int videoPosition = 0;
    private int duration = 0;
    private MediaInfo mediaInfo;
    private String currentQuality;
    private int themeColor = 0xff00c1de;

    private OnPlayStateClickListener onPlayStateClickListener;
    private OnSeekListener onSeekListener;
    private OnMenuClickListener onMenuClickListener;
    private OnDownloadClickListener onDownloadClickListener;
    private OnQualityBtnClickListener onQualityBtnClickListener;
    private OnScreenLockClickListener onScreenLockClickListener;
    private OnScreenModeClickListener onScreenModeClickListener;
    private OnBackClickListener onBackClickListener;
    private OnShowMoreClickListener onShowMoreClickListener;
    private OnScreenShotClickListener onScreenShotClickListener;
    private OnScreenRecoderClickListener onScreenRecoderClickListener;

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide(HideType.Normal);
        }
    };

    public ControlView(Context context) {
        super(context);
        init();
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts dp to pixels and drops the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Gives every button the same look: white centred text with 8dp padding on each side.
     */
    private TextView newButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(8), dp(8), dp(8), dp(8));
        return button;
    }

    private void init() {
        // 标题栏
        titleBar = new LinearLayout(getContext());
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0x66000000);
        backView = newButton("返回");
        titleBar.addView(backView);
        titleView = newButton("");
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        // The title takes the remaining width by weight, so the buttons to its right keep their
        // space.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        downloadView = newButton("下载");
        downloadView.setVisibility(GONE);
        titleBar.addView(downloadView);
        moreView = newButton("更多");
        titleBar.addView(moreView);
        LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(ALIGN_PARENT_TOP);
        addView(titleBar, titleLp);

        // 底部控制栏
        controlBar = new LinearLayout(getContext());
        controlBar.setOrientation(LinearLayout.HORIZONTAL);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        controlBar.setBackgroundColor(0x66000000);
        playStateView = new ImageView(getContext());
        playStateView.setImageResource(android.R.drawable.ic_media_play);
        controlBar.addView(playStateView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        positionView = newButton(TimeFormatUtils.format(0));
        controlBar.addView(positionView);
        seekBar = new SeekBar(getContext());
        // The seek bar fills the space left between the two time labels.
        controlBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        durationView = newButton(TimeFormatUtils.format(0));
        controlBar.addView(durationView);
        qualityView = newButton("");
        // Whether this shows is decided in updateAllViews from currentQuality and forceQuality.
        qualityView.setVisibility(GONE);
        controlBar.addView(qualityView);
        pptView = newButton("PPT");
        pptView.setVisibility(GONE);
        controlBar.addView(pptView);
        screenModeView = newButton("全屏");
        controlBar.addView(screenModeView);
        LayoutParams controlLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(controlBar, controlLp);

        // 锁屏（全屏时）
        screenLockView = newButton("锁屏");
        screenLockView.setVisibility(GONE);
        LayoutParams lockLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lockLp.addRule(ALIGN_PARENT_LEFT);
        lockLp.addRule(CENTER_VERTICAL);
        addView(screenLockView, lockLp);

        // 截图、录制（全屏时）
        shotBar = new LinearLayout(getContext());
        shotBar.setOrientation(LinearLayout.VERTICAL);
        TextView shotView = newButton("截图");
        TextView recorderView = newButton("录制");
        shotBar.addView(shotView);
        shotBar.addView(recorderView);
        shotBar.setVisibility(GONE);
        LayoutParams shotLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shotLp.addRule(ALIGN_PARENT_RIGHT);
        shotLp.addRule(CENTER_VERTICAL);
        addView(shotBar, shotLp);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackClickListener != null) {
                    onBackClickListener.onBackClick();
                }
            }
        });
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadClickListener != null) {
                    onDownloadClickListener.onDownloadClick();
                }
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShowMoreClickListener != null) {
                    onShowMoreClickListener.onShowMoreClick();
                }
            }
        });
        playStateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlayStateClickListener != null) {
                    onPlayStateClickListener.onPlayStateClick();
                }
            }
        });
        qualityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is built at click time from the latest mediaInfo and keeps only VOD
                // tracks; with no media info the listener gets an empty list.
                if (onQualityBtnClickListener != null) {
                    List<TrackInfo> qualities = new ArrayList<>();
                    if (mediaInfo != null && mediaInfo.getTrackInfos() != null) {
                        for (TrackInfo trackInfo : mediaInfo.getTrackInfos()) {
                            if (trackInfo.getType() == TrackInfo.Type.TYPE_VOD) {
                                qualities.add(trackInfo);
                            }
                        }
                    }
                    onQualityBtnClickListener.onQualityBtnClick(v, qualities, currentQuality);
                }
            }
        });
        screenModeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onScreenModeClickListener != null) {
                    onScreenModeClickListener.onScreenModeClick();
                }
            }
        });
        screenLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onScreenLockClickListener != null) {
                    onScreenLockClickListener.onScreenLockClick();
                }
            }
        });
        shotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onScreenShotClickListener != null) {
                    onScreenShotClickListener.onScreenShotClick();
                }
            }
        });
        recorderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onScreenRecoderClickListener != null) {
                    onScreenRecoderClickListener.onScreenRecoderClick();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label and the listener; setProgress calls from
                // setVideoPosition are ignored here.
                if (fromUser) {
                    positionView.setText(TimeFormatUtils.format(progress));
                    if (onSeekListener != null) {
                        onSeekListener.onProgressChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                // Auto-hide is paused for the whole drag and restarted with a full delay when the
                // drag ends.
                removeCallbacks(autoHide);
                if (onSeekListener != null) {
                    onSeekListener.onSeekStart(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                postDelayed(autoHide, AUTO_HIDE_DELAY);
                if (onSeekListener != null) {
                    onSeekListener.onSeekEnd(seekBar.getProgress());
                }
            }
        });
        // Applies the starting state: small screen, unlocked, not playing, zero position and
        // duration.
        updateAllViews();
    }

    private void updateAllViews() {
        boolean full = screenMode == AliyunScreenMode.Full;
        // A screen lock hides both bars even when they are allowed to show.
        titleBar.setVisibility(titleBarCanShow && !screenLocked ? VISIBLE : INVISIBLE);
        controlBar.setVisibility(controlBarCanShow && !screenLocked ? VISIBLE : INVISIBLE);
        playStateView.setImageResource(playState == PlayState.Playing
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        screenModeView.setText(full ? "退出全屏" : "全屏");
        // The lock button appears only in full screen and stays visible while locked, labelled to
        // unlock.
        screenLockView.setVisibility(full ? VISIBLE : GONE);
        screenLockView.setText(screenLocked ? "解锁" : "锁屏");
        // Screenshot and record are hidden in small screen and while locked.
        shotBar.setVisibility(full && !screenLocked ? VISIBLE : GONE);
        // 直播没有进度
        int progressVisibility = liveMode ? INVISIBLE : VISIBLE;
        seekBar.setVisibility(progressVisibility);
        positionView.setVisibility(progressVisibility);
        durationView.setVisibility(progressVisibility);
        // The quality button shows only when a quality is known and quality is not forced.
        boolean hasQuality = currentQuality != null && !forceQuality;
        qualityView.setVisibility(hasQuality ? VISIBLE : GONE);
        if (currentQuality != null) {
            qualityView.setText(QualityView.getQualityName(currentQuality));
        }
        // Both time labels are rewritten from the stored fields on every refresh.
        positionView.setText(TimeFormatUtils.format(videoPosition));
        durationView.setText(TimeFormatUtils.format(duration));
    }

    public View getTitleBar() {
        return titleBar;
    }

    public View getPPTView() {
        return pptView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The media duration becomes the seek bar max, so progress and position share one unit. The
     * media title is used only while no title has been set.
     */
    public void setMediaInfo(MediaInfo mediaInfo, String currentQuality) {
        this.mediaInfo = mediaInfo;
        this.currentQuality = currentQuality;
        if (mediaInfo != null) {
            duration = mediaInfo.getDuration();
            seekBar.setMax(duration);
            if (mediaInfo.getTitle() != null && titleView.getText().length() == 0) {
                titleView.setText(mediaInfo.getTitle());
            }
        }
        updateAllViews();
    }

    public void setCurrentQuality(String quality) {
        this.currentQuality = quality;
        updateAllViews();
    }

    public void setForceQuality(boolean forceQuality) {
        this.forceQuality = forceQuality;
        updateAllViews();
    }

    public void setIsMtsSource(boolean isMtsSource) {
        this.isMtsSource = isMtsSource;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        updateAllViews();
    }

    public void setTitleBarCanShow(boolean canShow) {
        this.titleBarCanShow = canShow;
        updateAllViews();
    }

    public void setControlBarCanShow(boolean canShow) {
        this.controlBarCanShow = canShow;
        updateAllViews();
    }

    public void setPlayState(PlayState playState) {
        this.playState = playState;
        updateAllViews();
    }

    public void setScreenModeStatus(AliyunScreenMode mode) {
        this.screenMode = mode;
        updateAllViews();
    }

    public void setScreenLockStatus(boolean locked) {
        this.screenLocked = locked;
        updateAllViews();
    }

    public void setFullScreenStyle() {
        setScreenModeStatus(AliyunScreenMode.Full);
    }

    public void setSmallScreenStyle() {
        setScreenModeStatus(AliyunScreenMode.Small);
    }

    public void setVideoPosition(int position) {
        this.videoPosition = position;
        // The thumb is left alone during a drag, but the label still shows the playback position.
        if (!seeking) {
            seekBar.setProgress(position);
        }
        positionView.setText(TimeFormatUtils.format(position));
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public void setVideoBufferPosition(int bufferPosition) {
        // Buffered progress is drawn as secondary progress, in the same unit as the position.
        seekBar.setSecondaryProgress(bufferPosition);
    }

    public void setHideType(HideType hideType) {
        this.hideType = hideType;
    }

    @Override
    public void reset() {
        // Clears an End hide so show works again. Title, quality, screen mode, lock state and
        // listeners are kept.
        hideType = null;
        mediaInfo = null;
        videoPosition = 0;
        duration = 0;
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        playState = PlayState.NotPlaying;
        updateAllViews();
    }

    @Override
    public void show() {
        // After an End hide, show does nothing until reset or setHideType changes the reason.
        if (hideType == HideType.End) {
            return;
        }
        setVisibility(VISIBLE);
        updateAllViews();
        removeCallbacks(autoHide);
        // Any pending hide is removed first, so the full delay runs from this show.
        postDelayed(autoHide, AUTO_HIDE_DELAY);
    }

    @Override
    public void hide(HideType hideType) {
        // An End reason is never replaced by a later hide.
        if (this.hideType != HideType.End) {
            this.hideType = hideType;
        }
        removeCallbacks(autoHide);
        setVisibility(GONE);
    }

    @Override
    public void setTheme(AliyunVodPlayerView.Theme theme) {
        themeColor = theme.getColor();
        // The AND keeps the colour's red, green and blue bytes and limits its alpha to the mask's
        // bits, so the bar stays translucent. Only the title bar follows the theme here.
        titleBar.setBackgroundColor(themeColor & 0x66ffffff);
    }

    public void setOnPlayStateClickListener(OnPlayStateClickListener listener) {
        this.onPlayStateClickListener = listener;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.onSeekListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        this.onDownloadClickListener = listener;
    }

    public void setOnQualityBtnClickListener(OnQualityBtnClickListener listener) {
        this.onQualityBtnClickListener = listener;
    }

    public void setOnScreenLockClickListener(OnScreenLockClickListener listener) {
        this.onScreenLockClickListener = listener;
    }

    public void setOnScreenModeClickListener(OnScreenModeClickListener listener) {
        this.onScreenModeClickListener = listener;
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnShowMoreClickListener(OnShowMoreClickListener listener) {
        this.onShowMoreClickListener = listener;
    }

    public void setOnScreenShotClickListener(OnScreenShotClickListener listener) {
        this.onScreenShotClickListener = listener;
    }

    public void setOnScreenRecoderClickListener(OnScreenRecoderClickListener listener) {
        this.onScreenRecoderClickListener = listener;
    }

    public interface OnPlayStateClickListener {
        void onPlayStateClick();
    }

    public interface OnSeekListener {
        void onSeekEnd(int position);

        void onSeekStart(int position);

        void onProgressChanged(int seekPosition);
    }

    /**
     * 菜单点击（暂无菜单项）
     */
    public interface OnMenuClickListener {
    }

    public interface OnDownloadClickListener {
        void onDownloadClick();
    }

    public interface OnQualityBtnClickListener {
        void onQualityBtnClick(View anchorView, List<TrackInfo> qualities, String currentQuality);

        void onHideQualityView();
    }

    public interface OnScreenLockClickListener {
        void onScreenLockClick();
    }

    public interface OnScreenModeClickListener {
        void onScreenModeClick();
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnShowMoreClickListener {
        void onShowMoreClick();
    }

    public interface OnScreenShotClickListener {
        void onScreenShotClick();
    }

    public interface OnScreenRecoderClickListener {
        void onScreenRecoderClick();
    }
}
