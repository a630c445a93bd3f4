/*
 * Shows one live broadcast screen. It fetches the live's play info for the id passed in the
 * intent, fills the player with five quality tracks, and switches the layout between an
 * unpaid/info panel, a start countdown, live playback, a paused cover and an ended panel, based on
 * the response's pay and status fields. The first load also builds the intro and user-message
 * tabs, while reloads started by pushed message events only refresh state. A PlayState field
 * tracks not started, started, paused and finished. Choosing a replay sets WATCH_REPLY, after
 * which the player gets a play auth in non-live mode and further events are ignored.
 */
package com.rallevel.knowledge.feature.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.course.PlayAuthResponse;
import com.rallevel.knowledge.data.entity.live.LivePlayResponse;
import com.rallevel.knowledge.data.entity.live.PPT;
import com.rallevel.knowledge.data.glide.GlideApp;
import com.rallevel.knowledge.data.api.CourseApi;
import com.rallevel.knowledge.data.api.LiveApi;
import com.rallevel.knowledge.feature.course.LiveIntroFragment;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.widget.dialog.PPTDialog;
import com.rallevel.knowledge.widget.dialog.ShareDialog;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.widget.RootLayoutHelper;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;
import com.rallevel.mobsdk.MobShare;
import com.rallevel.player.utils.CustomTrackInfo;
import com.rallevel.player.utils.DurationFormatter;
import com.rallevel.player.view.quality.QualityView;
import com.rallevel.player.widget.AliyunVodPlayerView;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PCLivePlayActivity extends WUBaseActivity {

    @BindView(R.id.root_view_layout)
    LinearLayout rootViewLayout;
    @BindView(R.id.mLivePlayer)
    AliyunVodPlayerView mLivePlayer;
    @BindView(R.id.mFlLiveEnd)
    FrameLayout mFlLiveEnd;
    @BindView(R.id.mFlBuy)
    FrameLayout mFlBuy;
    @BindView(R.id.mFlNotBuy)
    FrameLayout mFlNotBuy;
    @BindView(R.id.mRlLiveInfo)
    RelativeLayout mRlLiveInfo;
    @BindView(R.id.mIvBack)
    ImageView mIvBack;
    @BindView(R.id.mIvShare)
    ImageView mIvShare;
    @BindView(R.id.mIvCover)
    ImageView mIvCover;
    @BindView(R.id.mTvLiveTime)
    TextView mTvLiveTime;
    @BindView(R.id.mTvTitle)
    TextView mTvTitle;
    @BindView(R.id.mTvWatchReplay)
    TextView mTvWatchReplay;
    @BindView(R.id.mIvAvatar)
    ImageView mIvAvatar;
    @BindView(R.id.mTvBuyAmount)
    TextView mTvBuyAmount;
    @BindView(R.id.mTvLiveTitle)
    TextView mTvLiveTitle;
    @BindView(R.id.mTvLiveListen)
    TextView mTvLiveListen;
    @BindView(R.id.mTvLiveNotBuyTime)
    TextView mTvLiveNotBuyTime;
    @BindView(R.id.mTvOnlineListen)
    TextView mTvOnlineListen;
    @BindView(R.id.mLlCountDown)
    LinearLayout mLlCountDown;
    @BindView(R.id.mTvHours)
    TextView mTvHours;
    @BindView(R.id.mTvMinutes)
    TextView mTvMinutes;
    @BindView(R.id.mTvSeconds)
    TextView mTvSeconds;
    @BindView(R.id.mSlidingTab)
    SlidingTabLayout mSlidingTab;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    /**
     * Read from the "live_id" intent extra, defaulting to 0 when absent.
     */
    private long liveId;
    /**
     * Replay video id from the latest response; 0 hides the watch-replay button in the ended
     * panel.
     */
    private long liveVideoId = 0;
    /**
     * Response timestamp compared against the live start time to decide whether a countdown runs
     * and for how long.
     */
    private long serverTime;
    /**
     * Logo shown on the player's pause cover.
     */
    private String logoUrl;
    /**
     * Stream URL used whenever playback is (re)started: set to the original-quality URL on each
     * response and replaced when the user picks another quality.
     */
    private String playUrl;
    /**
     * At most one timer is alive: cancelCountDown stops and nulls it before every status change
     * and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Latest response data, read by the share dialog for title, logo and H5 link; null until the
     * first response arrives.
     */
    private LivePlayResponse livePlayResponse;
    /**
     * Created on the first load only; later reloads push fresh data into this same instance.
     */
    private LiveIntroFragment introFragment;
    private PlayState playState = PlayState.NOT_STARTED;
    /**
     * Rebuilt from each response; a non-empty list enables the PPT button once replay starts.
     */
    private List<String> pptImageUrls = new ArrayList<>();

    /**
     * Drives how pushed events are handled; WATCH_REPLY makes onMessageEvent ignore every event.
     */
    private enum PlayState {
        /**观看回放*/
        WATCH_REPLY,
        /**未开始*/
        NOT_STARTED,
        /**直播中*/
        STARTED,
        /**直播暂停*/
        PAUSED,
        /**直播结束*/
        FINISHED
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootLayoutHelper.setup(rootViewLayout);
        // Colour 0 is fully transparent in ARGB.
        BarUtils.setStatusBarColor(this, 0);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView(Bundle savedInstanceState) {
        liveId = getIntent().getLongExtra("live_id", 0L);
        mLivePlayer.setKeepScreenOn(true);
        mLivePlayer.setLiveMode(true);
        mLivePlayer.initLiveMode();
        mLivePlayer.setAutoPlay(true);
        // Pads the control title bar down by the status bar height; the null check covers a player
        // without a title bar.
        if (mLivePlayer.getControlViewTitleBar() != null)
            mLivePlayer.getControlViewTitleBar().setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        // Picking a quality overwrites playUrl, so later restarts (countdown end, start event)
        // keep the chosen stream, then reloads the player with that URL and an empty title.
        mLivePlayer.setOnCustomQuantityClickListener(new QualityView.OnCustomQuantityClickListener() {
            @Override public void onCustomQuantityClick(CustomTrackInfo trackInfo) {
                playUrl = trackInfo.getVodPlayUrl();
                mLivePlayer.setCurrentQuantity(trackInfo.getVodDefinition());
                setPlaySource(playUrl, "");
            }
        });
        // Throttled to the first click per second so quick taps open a single share dialog.
        com.jakewharton.rxbinding2.view.RxView.clicks(mIvShare)
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribe(new Consumer<Object>() {
                @Override public void accept(Object o) throws Exception {
                    new ShareDialog(PCLivePlayActivity.this, new ShareDialog.ShareListener() {
                        @Override public void onWeChatFriendsClick() {
                            MobShare.INSTANCE.shareToWechat(PCLivePlayActivity.this, livePlayResponse.getTitle(), getString(R.string.app_des), livePlayResponse.getLogoFileUrl(), null, livePlayResponse.getH5Url(), PCLivePlayActivity.this);
                        }

                        @Override public void onFriendsCircleClick() {
                            MobShare.INSTANCE.shareToWechatMoments(PCLivePlayActivity.this, livePlayResponse.getTitle(), getString(R.string.app_des), livePlayResponse.getLogoFileUrl(), null, livePlayResponse.getH5Url(), PCLivePlayActivity.this);
                        }
                    }).show();
                }
            });
    }

    /**
     * Only the back view acts here; the other bound ids reach this method but match no branch, and
     * sharing is handled by the RxView subscription.
     */
    @OnClick({R.id.mIvBack, R.id.mIvShare, 2131297052, 2131297089})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.mIvBack) {
            finish();
        }
    }

    @Override
    public void loadData() {
        // true selects the full-page loading state and the one-time tab setup in onLivePlayLoaded.
        loadLiveInfo(true);
    }

    @SuppressLint("CheckResult")
    private void loadLiveInfo(boolean load) {
        LiveApi.INSTANCE.queryLivePlay(liveId)
            .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) disposable -> onRequestStart(load, disposable))
            .doFinally(() -> onLoadFinished(load))
            .subscribe(response -> onLivePlayLoaded(load, response),
                error -> onLoadError(error),
                () -> doNothing(), disposable -> addDisposable(disposable));
    }

    private void onRequestStart(boolean load, io.reactivex.disposables.Disposable disposable) throws Exception {
        if (!load) {
            showLoadingDialog(false);
        }else {
            showLoading();
        }
    }

    private void onLoadFinished(boolean load) throws Exception {
        // Only the dialog path is hidden here; the first load leaves its loading view through
        // showContent or showError.
        if (!load) hideLoading();
    }

    private void onLivePlayLoaded(boolean load, BaseResponse<LivePlayResponse> response) throws Exception {
        // Cleared first so a reload does not append duplicate image URLs.
        pptImageUrls.clear();
        if (ObjectUtils.isNotEmpty(response.data.getPdfImageList())) {
            for (PPT ppt : response.data.getPdfImageList()) {
                pptImageUrls.add(ppt.getUrl());
            }
        }
        livePlayResponse = response.data;
        logoUrl = response.data.getLogoFileUrl();
        liveVideoId = response.data.getLiveVideoId();
        playUrl = response.data.getAuthRtmpPlayUrl();
        // Mode "2" switches the player into phone play mode.
        mLivePlayer.setPhonePlayMode(StringUtils.equals(response.data.getMode(), "2"));
        // OD is preselected to match playUrl above; the list maps OD, FD, LD, SD and HD to the
        // original, Lld, Lsd, Lhd and Lud URLs, in that order.
        mLivePlayer.setCurrentQuantity("OD");
        List<CustomTrackInfo> trackInfos = new ArrayList<>();
        CustomTrackInfo info0 = new CustomTrackInfo();
        info0.setVodDefinition("OD");
        info0.setVodPlayUrl(response.data.getAuthRtmpPlayUrl());
        trackInfos.add(info0);
        CustomTrackInfo info8 = new CustomTrackInfo();
        info8.setVodDefinition("FD");
        info8.setVodPlayUrl(response.data.getAuthRtmpPlayUrlLld());
        trackInfos.add(info8);
        CustomTrackInfo info1 = new CustomTrackInfo();
        info1.setVodDefinition("LD");
        info1.setVodPlayUrl(response.data.getAuthRtmpPlayUrlLsd());
        trackInfos.add(info1);
        CustomTrackInfo info2 = new CustomTrackInfo();
        info2.setVodDefinition("SD");
        info2.setVodPlayUrl(response.data.getAuthRtmpPlayUrlLhd());
        trackInfos.add(info2);
        CustomTrackInfo info3 = new CustomTrackInfo();
        info3.setVodDefinition("HD");
        info3.setVodPlayUrl(response.data.getAuthRtmpPlayUrlLud());
        trackInfos.add(info3);
        mLivePlayer.setCustomTrackInfos(trackInfos);
        // Null on the first load, when the fragment is created below; on reloads the existing
        // fragment is updated.
        if (introFragment != null) {
            introFragment.setLiveDetail(response.data);
        }
        if (load) {
            showContent();
            // serverTime is taken from every response, so each countdown starts from the current
            // server time.
            serverTime = response.timestamp;
            applyLiveStatus(response.data);
            // Tabs are built only when load is true, so reloads do not create a second set of
            // fragments.
            ArrayList<Fragment> fragments = new ArrayList<>();
            introFragment = LiveIntroFragment.Factory.newInstance(response.data);
            fragments.add(introFragment);
            fragments.add(UserChatFragment.Companion.newInstance(response.data.getLiveId().toString()));
            mSlidingTab.setViewPager(mViewPager, new String[]{"直播简介", "用户留言"}, getSupportFragmentManager(), fragments);
        } else {
            serverTime = response.timestamp;
            applyLiveStatus(response.data);
        }
    }

    private void onLoadError(Throwable error) throws Exception {
        showError();
    }

    /**
     * Wraps the URL in a UrlSource and hands it to the player as its source.
     */
    private void setPlaySource(String playUrl, String title) {
        UrlSource playSource = new UrlSource();
        playSource.setUri(playUrl);
        playSource.setTitle(title);
        mLivePlayer.setLocalSource(playSource);
    }

    /**
     * Branches are tried in order, so an unpaid pay-type-1 live shows the purchase panel whatever
     * its status. Status 2 maps to NOT_STARTED, 3 to STARTED or PAUSED, 1 to FINISHED; any other
     * status leaves the layout and state untouched.
     */
    private void applyLiveStatus(LivePlayResponse response) {
        //未购买
        if (response.getPayType() == 1 && response.isPay() == 0) {
            mRlLiveInfo.setVisibility(View.VISIBLE);
            mFlNotBuy.setVisibility(View.VISIBLE);
            mFlLiveEnd.setVisibility(View.GONE);
            mFlBuy.setVisibility(View.GONE);
            mLlCountDown.setVisibility(View.GONE);
            mTvWatchReplay.setVisibility(View.GONE);
            mTvLiveTitle.setText(response.getTitle());
            mTvLiveNotBuyTime.setText(TimeUtils.millis2String(response.getStart(), new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault())));
            AppHelper.INSTANCE.loadImageWithLogo2(mIvCover, response.getLogoFileUrl());
            // Back and share icons get 27dp top padding whenever the info panel covers the player.
            mIvBack.setPadding(SizeUtils.dp2px(9.0F), SizeUtils.dp2px(27.0F), 0, 0);
            mIvShare.setPadding(0, SizeUtils.dp2px(27.0F), SizeUtils.dp2px(9.0F), 0);
        } else if (response.getStatus() == 2) {
            playState = PlayState.NOT_STARTED;
            // Cancelling first keeps reloads from stacking a second timer on the same views.
            cancelCountDown();
            // Example: serverTime 1,000,000 and start 1,060,000 give a 60,000 ms countdown ticking
            // every 100 ms.
            if (serverTime < response.getStart()) {
                mRlLiveInfo.setVisibility(View.VISIBLE);
                mLlCountDown.setVisibility(View.VISIBLE);
                mLivePlayer.setVisibility(View.GONE);
                mFlLiveEnd.setVisibility(View.GONE);
                AppHelper.INSTANCE.loadImageWithLogo2(mIvCover, response.getLogoFileUrl());
                mIvBack.setPadding(SizeUtils.dp2px(9.0F), SizeUtils.dp2px(27.0F), 0, 0);
                mIvShare.setPadding(0, SizeUtils.dp2px(27.0F), SizeUtils.dp2px(9.0F), 0);
                countDownTimer = new CountDownTimer(response.getStart() - serverTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Three parts fill hours, minutes and seconds; two parts such as "05:30"
                        // are read as minutes and seconds with hours shown as "00"; anything else
                        // shows all zeros.
                        String[] strings = DurationFormatter.format(millisUntilFinished).split(":");
                        if (strings.length == 3) {
                            mTvHours.setText(strings[0]);
                            mTvMinutes.setText(strings[1]);
                            mTvSeconds.setText(strings[2]);
                        } else if (strings.length == 2) {
                            mTvHours.setText("00");
                            mTvMinutes.setText(strings[0]);
                            mTvSeconds.setText(strings[1]);
                        } else {
                            mTvHours.setText("00");
                            mTvMinutes.setText("00");
                            mTvSeconds.setText("00");
                        }
                    }

                    @Override
                    public void onFinish() {
                        mRlLiveInfo.setVisibility(View.GONE);
                        mLivePlayer.setVisibility(View.VISIBLE);
                        setPlaySource(playUrl, response.getTitle());
                    }
                }.start();
            } else {
                // Start time has passed but the status is still "not started": the info panel with
                // the start time is shown instead of a countdown, and the player stays hidden.
                mRlLiveInfo.setVisibility(View.VISIBLE);
                mFlNotBuy.setVisibility(View.VISIBLE);
                mLivePlayer.setVisibility(View.GONE);
                mTvLiveTitle.setText(response.getTitle());
                mTvLiveNotBuyTime.setText(TimeUtils.millis2String(response.getStart(), new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault())));
                AppHelper.INSTANCE.loadImageWithLogo2(mIvCover, response.getLogoFileUrl());
                mIvBack.setPadding(SizeUtils.dp2px(9.0F), SizeUtils.dp2px(27.0F), 0, 0);
                mIvShare.setPadding(0, SizeUtils.dp2px(27.0F), SizeUtils.dp2px(9.0F), 0);
            }
        } else if (response.getStatus() == 3) {
            cancelCountDown();
            // "publish" plays the stream, "publish_done" shows the pause cover; any other action
            // only cancels the timer.
            if (StringUtils.equals(response.getPublishAction(), "publish")) {
                playState = PlayState.STARTED;
                mRlLiveInfo.setVisibility(View.GONE);
                mLivePlayer.setVisibility(View.VISIBLE);
                setPlaySource(playUrl, response.getTitle());
            } else if (StringUtils.equals(response.getPublishAction(), "publish_done")){
                playState = PlayState.PAUSED;
                mRlLiveInfo.setVisibility(View.GONE);
                mLivePlayer.setVisibility(View.VISIBLE);
                mLivePlayer.showLivePause(logoUrl);
            }
        } else if (response.getStatus() == 1) {
            cancelCountDown();
            playState = PlayState.FINISHED;
            showLiveEnded(response);
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Replay mode ignores every live event, so none of them can stop or replace the replay.
        if (playState == PlayState.WATCH_REPLY) return;
        switch (event.getCode()) {
            // 直播结束
            case 1845:
                // FINISHED is set before the reload, so a late start event, which acts only from
                // NOT_STARTED or PAUSED, cannot restart playback; the reload then shows the ended
                // panel via status 1.
                playState = PlayState.FINISHED;
                mLivePlayer.stop();
                loadLiveInfo(false);
                break;
            // 直播开始
            case 1599:
                // Stopping first drops the current source before playUrl is loaded again, whether
                // coming from the countdown or the pause cover.
                if (playState == PlayState.NOT_STARTED || playState == PlayState.PAUSED) {
                    cancelCountDown();
                    playState = PlayState.STARTED;
                    mLivePlayer.stop();
                    mRlLiveInfo.setVisibility(View.GONE);
                    mLivePlayer.setVisibility(View.VISIBLE);
                    setPlaySource(playUrl, "");
                }
                break;
            // 直播暂停
            case 1722:
                // Pause applies only while the live is playing; in any other state the event is
                // dropped.
                if (playState == PlayState.STARTED) {
                    playState = PlayState.PAUSED;
                    mLivePlayer.showLivePause(logoUrl);
                }
                break;
            // 重新加载直播信息
            case 984:
                // A dialog reload that re-runs applyLiveStatus with fresh data and server time.
                loadLiveInfo(false);
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void showLiveEnded(LivePlayResponse response) {
        mLivePlayer.pause();
        mRlLiveInfo.setVisibility(View.VISIBLE);
        mLlCountDown.setVisibility(View.GONE);
        mLivePlayer.setVisibility(View.GONE);
        mFlLiveEnd.setVisibility(View.VISIBLE);
        GlideApp.with(mIvCover).load(response.getLogoFileUrl()).placeholder(R.color.black).into(mIvCover);
        mIvBack.setPadding(SizeUtils.dp2px(9.0F), SizeUtils.dp2px(27.0F), 0, 0);
        mIvShare.setPadding(0, SizeUtils.dp2px(27.0F), SizeUtils.dp2px(9.0F), 0);
        // Duration is end minus start, e.g. start 0 and end 3,600,000 ms is formatted as one hour.
        mTvLiveTime.setText("直播时长：" + DurationFormatter.format(response.getEnd() - response.getStart()));
        mTvTitle.setText(response.getTitle());
        if (liveVideoId != 0) {
            mTvWatchReplay.setVisibility(View.VISIBLE);
            // A new throttled click subscription is made each time this runs with a replay
            // available.
            com.jakewharton.rxbinding2.view.RxView.clicks(mTvWatchReplay).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::watchReplay);
        } else {
            mTvWatchReplay.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches a play auth of type "LIVE_VIDEO" for liveVideoId; failures are swallowed by
     * ignoreError, and the dialog is hidden in doFinally either way.
     */
    private void watchReplay(Object event) throws Exception {
        CourseApi.INSTANCE.fetchPlayAuth(liveVideoId, "LIVE_VIDEO")
            .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) disposable -> onReplaySubscribed(disposable))
            .doFinally(() -> onReplayFinished())
            .subscribe(response -> loadReplayAuth(response),
                error -> ignoreError(error),
                () -> ignoreReplayComplete(), disposable -> addDisposable(disposable));
    }

    private void onReplaySubscribed(io.reactivex.disposables.Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private void onReplayFinished() throws Exception {
        hideLoading();
    }

    private void loadReplayAuth(BaseResponse<PlayAuthResponse> response) throws Exception {
        // Set before anything else so pushed live events are ignored from here on; live mode is
        // turned off for on-demand playback.
        playState = PlayState.WATCH_REPLY;
        mRlLiveInfo.setVisibility(View.GONE);
        mLivePlayer.setVisibility(View.VISIBLE);
        mLivePlayer.setLiveMode(false);
        // PPT controls appear only when the response had images; the stored "ppt_position" is
        // reset to 0 before the dialog can open.
        if (ObjectUtils.isNotEmpty(pptImageUrls)) {
            SPStaticUtils.put("ppt_position", 0);
            mLivePlayer.getPPTView().setVisibility(View.VISIBLE);
            mLivePlayer.setOnPPTClickListener(PCLivePlayActivity.this::showPptDialog);
        }
        // Builds the replay source from the returned video id and play auth.
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(response.data.getVideo().getVideoId());
        vidAuth.setPlayAuth(response.data.getVideo().getPlayAuth());
        mLivePlayer.setVidAuth(vidAuth, true);
    }

    private void showPptDialog() {
        // Opens the dialog with the image URLs gathered from the latest response.
        PPTDialog.newInstance(pptImageUrls).show(getSupportFragmentManager(), "pptDialog");
    }

    /**
     * Safe to call repeatedly; nulling the field makes later calls no-ops.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the player reports it needs resuming; onPause pauses it
        // unconditionally.
        if (mLivePlayer.needResume()) mLivePlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLivePlayer.pause();
    }

    @Override
    public void handleBack() {
        // The player gets the first chance at back presses; the activity handles back only when
        // the player returns false.
        if (!mLivePlayer.handleBackPressed()) {
            super.handleBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching views after destruction;
        // the player is then released.
        cancelCountDown();
        if (mLivePlayer != null) mLivePlayer.release();
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }

    @Override
    public boolean isImmersiveEnabled() {
        return false;
    }

    /**
     * Empty callbacks passed to subscribe: completion results and replay errors produce no action.
     */
    private static void doNothing() throws Exception {
    }

    private static void ignoreError(Throwable error) throws Exception {
    }

    private static void ignoreReplayComplete() throws Exception {
    }
}
