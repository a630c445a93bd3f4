/*
 * Drives a screen for one live session. It loads the session by the id passed in the intent, then
 * uses the returned status to choose between a cover with a countdown to the start, live stream
 * playback, a paused state, or an end panel that can switch to a recorded replay. playState
 * records which of these views is current: applyLiveStatus sets it from server data, and
 * onMessageEvent moves it on incoming event codes until a replay starts. The first load also
 * builds two tabs, while later loads only reapply the status. The countdown timer is shared state
 * and is cancelled on every move away from the not-started view and on destroy.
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
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.CourseApi;
import com.rallevel.knowledge.data.api.LiveApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.course.PlayAuthResponse;
import com.rallevel.knowledge.data.entity.live.LivePlayResponse;
import com.rallevel.knowledge.data.glide.GlideApp;
import com.rallevel.knowledge.feature.course.IntroduceFragment;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.widget.RootLayoutHelper;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;
import com.rallevel.player.utils.DurationFormatter;
import com.rallevel.player.widget.AliyunVodPlayerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class PCLivePlayOldActivity extends WUBaseActivity {

    @BindView(R.id.root_view_layout)
    LinearLayout rootViewLayout;

    @BindView(R.id.mLivePlayer)
    AliyunVodPlayerView mLivePlayer;


    @BindView(R.id.mIvBack)
    ImageView mIvBack;
    @BindView(R.id.mIvShare)
    ImageView mIvShare;

    @BindView(R.id.mRlLiveInfo)
    RelativeLayout mRlLiveInfo;
    @BindView(R.id.mIvCover)
    ImageView mIvCover;


    /* 倒计时 */
    @BindView(R.id.mLlCountDown)
    LinearLayout mLlCountDown;
    @BindView(R.id.mTvHours)
    TextView mTvHours;
    @BindView(R.id.mTvMinutes)
    TextView mTvMinutes;
    @BindView(R.id.mTvSeconds)
    TextView mTvSeconds;

    @BindView(R.id.mFlBuy)
    FrameLayout mFlBuy;
    @BindView(R.id.mTvBuyAmount)
    TextView mTvBuyAmount;
    @BindView(R.id.mTvLiveListen)
    TextView mTvLiveListen;
    @BindView(R.id.mTvOnlineListen)
    TextView mTvOnlineListen;

    @BindView(R.id.mFlLiveEnd)
    FrameLayout mFlLiveEnd;
    @BindView(R.id.mIvAvatar)
    ImageView mIvAvatar;
    @BindView(R.id.mTvTitle)
    TextView mTvTitle;
    @BindView(R.id.mTvLiveTime)
    TextView mTvLiveTime;
    @BindView(R.id.mTvWatchReplay)
    TextView mTvWatchReplay;

    @BindView(R.id.mSlidingTab)
    SlidingTabLayout mSlidingTab;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    /**
     * The states the screen moves through. Once WATCH_REPLY is set, onMessageEvent ignores every
     * event.
     */
    private enum PlayState {
        WATCH_REPLY, NOT_STARTED, STARTED, PAUSED, FINISHED
    }

    private long liveId;
    /**
     * rtmpUrl and serverTime are taken only from the first load. Later refreshes therefore still
     * play the first stream URL and compare start times against the first server timestamp.
     */
    private String rtmpUrl;
    private String logoUrl;
    private long serverTime;

    /**
     * A value of 0, which is also the default before any load, hides the replay button in
     * showLiveEnded.
     */
    private long liveVideoId = 0L;

    private PlayState playState = PlayState.NOT_STARTED;

    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_play_old;
    }

    @Override
    public boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    public boolean disposeAll() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // rootViewLayout is read right after super.onCreate, so the views must already be bound by
        // the time that call returns.
        RootLayoutHelper.setup(rootViewLayout);
        BarUtils.setStatusBarColor(this, 0);
    }

    @Override
    protected void setupViews(Bundle bundle) {
        // liveId defaults to 0 when the extra is missing. Every loadLiveInfo call reads it, so
        // this must run before initViews starts the first load.
        liveId = getIntent().getLongExtra("live_id", 0);

        mLivePlayer.setKeepScreenOn(true);
        mLivePlayer.setLiveMode(true);
        mLivePlayer.initLiveMode();
        mLivePlayer.setAutoPlay(true);
        // The title bar is pushed down by the status bar height so it is not drawn underneath it.
        // This is skipped when the player has no title bar.
        if (mLivePlayer.getControlViewTitleBar() != null) {
            mLivePlayer.getControlViewTitleBar().setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        }
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }

    @Override
    public void initViews() {
        loadLiveInfo(true);
    }


    /**
     * init is true only for the first load, from initViews. It selects a full-page loading state
     * plus the tab setup, while refreshes use a loading dialog and only reapply the status. The
     * subscription is handed to addDisposable as soon as it is made.
     */
    @SuppressLint("CheckResult")
    private void loadLiveInfo(boolean init) {
        LiveApi.INSTANCE.queryLivePlay(liveId)
                .doOnSubscribe((Consumer<Disposable>) disposable -> onLoadSubscribed(init, disposable))
                .doFinally(() -> onLoadFinally(init))
                .subscribe(response -> handleLiveResponse(init, response), this::onLoadError, PCLivePlayOldActivity::doNothing,
                        disposable -> addDisposable(disposable));
    }

    private void onLoadSubscribed(boolean init, Disposable disposable) throws Exception {
        if (!init) {
            showLoadingDialog(false);
        } else {
            showLoading();
        }
    }

    /**
     * Only the refresh path hides its indicator here. The first load leaves the page state to
     * showContent or showError.
     */
    private void onLoadFinally(boolean init) throws Exception {
        if (!init) {
            hideLoading();
        }
    }

    private void handleLiveResponse(boolean init, BaseResponse<LivePlayResponse> response) throws Exception {
        // logoUrl and liveVideoId are updated before applyLiveStatus runs, so the pause overlay
        // and the replay button see this response's values.
        logoUrl = response.data.getLogoFileUrl();
        liveVideoId = response.data.getLiveVideoId();

        if (init) {
            showContent();
            rtmpUrl = response.data.getAuthRtmpPlayUrl();
            serverTime = response.timestamp;
            applyLiveStatus(response.data);

            ArrayList<Fragment> fragments = new ArrayList<>();
            fragments.add(IntroduceFragment.Companion.newInstance(ObjectUtils.isNotEmpty(response.data.getDescription()) ? response.data.getDescription() : ""));
            fragments.add(UserChatFragment.Companion.newInstance(response.data.getLiveId().toString()));
            // The tab titles pair by position with the fragments above, and index 1 opens the
            // message tab first.
            mSlidingTab.setViewPager(mViewPager, new String[]{"直播简介", "用户留言"}, getSupportFragmentManager(), fragments);
            mSlidingTab.setCurrentTab(1);
        } else {
            applyLiveStatus(response.data);
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        showError();
    }


    /**
     * Chooses the view from the numeric status: 2 leads to a countdown or immediate playback, 3
     * leads to playing or paused depending on publishAction, and 1 leads to the end panel. Any
     * other status, or a status of 3 with another publishAction, changes nothing.
     */
    private void applyLiveStatus(LivePlayResponse livePlayResponse) {
        if (livePlayResponse.getStatus() == 2) {
            playState = PlayState.NOT_STARTED;
            // Example: a start 90000 ms after serverTime gives a 90 second countdown that ticks
            // every 100 ms, while a start at or before serverTime plays at once.
            if (serverTime < livePlayResponse.getStart()) {
                // 未开播

                mRlLiveInfo.setVisibility(View.VISIBLE);
                mLlCountDown.setVisibility(View.VISIBLE);
                mLivePlayer.setVisibility(View.GONE);
                mFlLiveEnd.setVisibility(View.GONE);
                AppHelper.INSTANCE.loadImageWithLogo2(mIvCover, livePlayResponse.getLogoFileUrl());

                mIvBack.setPadding(SizeUtils.dp2px(9.0F), SizeUtils.dp2px(27.0F), 0, 0);
                mIvShare.setPadding(0, SizeUtils.dp2px(27.0F), SizeUtils.dp2px(9.0F), 0);

                countDownTimer = new CountDownTimer(livePlayResponse.getStart() - serverTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The formatted time is split on colons. Three parts fill hours, minutes
                        // and seconds; two parts are taken as minutes and seconds, with hours set
                        // to 00; anything else shows all zeros.
                        String[] duration = DurationFormatter.format(millisUntilFinished).split(":");
                        if (duration.length == 3) {
                            mTvHours.setText(duration[0]);
                            mTvMinutes.setText(duration[1]);
                            mTvSeconds.setText(duration[2]);
                        } else if (duration.length == 2) {
                            mTvHours.setText("00");
                            mTvMinutes.setText(duration[0]);
                            mTvSeconds.setText(duration[1]);
                        } else {
                            mTvHours.setText("00");
                            mTvMinutes.setText("00");
                            mTvSeconds.setText("00");
                        }
                    }

                    // When the countdown reaches zero, the cover is hidden and the stream plays
                    // without reloading the status.
                    @Override
                    public void onFinish() {
                        mRlLiveInfo.setVisibility(View.GONE);
                        mLivePlayer.setVisibility(View.VISIBLE);

                        // 立即播放
                        playUrl(rtmpUrl, livePlayResponse.getTitle());
                    }
                }.start();
            } else {
                mRlLiveInfo.setVisibility(View.GONE);
                mLivePlayer.setVisibility(View.VISIBLE);

                // 立即播放
                playUrl(rtmpUrl, livePlayResponse.getTitle());
            }
        } else if (livePlayResponse.getStatus() == 3) {
            // Cancelling here stops a countdown left from an earlier load from later calling
            // playUrl over this state.
            cancelCountDown();
            if (StringUtils.equals(livePlayResponse.getPublishAction(), "publish")) {
                // 开播播放流
                playState = PlayState.STARTED;

                mRlLiveInfo.setVisibility(View.GONE);
                mLivePlayer.setVisibility(View.VISIBLE);

                // 立即播放
                playUrl(rtmpUrl, livePlayResponse.getTitle());
            } else if (StringUtils.equals(livePlayResponse.getPublishAction(), "publish_done")) {
                // 暂停恢复播放时会更新状态
                playState = PlayState.PAUSED;
                mRlLiveInfo.setVisibility(View.GONE);
                mLivePlayer.setVisibility(View.VISIBLE);
                mLivePlayer.showLivePause(logoUrl);
            }
        } else if (livePlayResponse.getStatus() == 1) {
            cancelCountDown();
            playState = PlayState.FINISHED;
            // 直播结束
            showLiveEnded(livePlayResponse);
        }
    }

    /**
     * Wraps the URL in a player source. The title goes only into the source, and the event path
     * passes an empty title.
     */
    private void playUrl(String url, String title) {
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        urlSource.setTitle(title);
        mLivePlayer.setLocalSource(urlSource);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);

        // Once a replay is playing, no code is handled. Code 1845 always stops the player and
        // refreshes with init set to false. Code 1599 starts the stream only from NOT_STARTED or
        // PAUSED, and 1722 pauses only from STARTED, so repeats in the wrong state do nothing.
        if (playState != PlayState.WATCH_REPLY) {
            switch (event.getCode()) {
                case 1845:
                    playState = PlayState.FINISHED;
                    mLivePlayer.stop();
                    loadLiveInfo(false);
                    break;
                case 1599:
                    if (playState == PlayState.NOT_STARTED || playState == PlayState.PAUSED) {
                        cancelCountDown();

                        playState = PlayState.STARTED;
                        mLivePlayer.stop();
                        mRlLiveInfo.setVisibility(View.GONE);
                        mLivePlayer.setVisibility(View.VISIBLE);

                        // Uses the stream URL from the first load. The stop above runs first, so
                        // the new source replaces whatever was playing or paused.
                        playUrl(rtmpUrl, "");
                    }

                    break;
                case 1722:
                    if (playState == PlayState.STARTED) {
                        playState = PlayState.PAUSED;
                        mLivePlayer.showLivePause(logoUrl);
                    }

                    break;
            }
        }
    }

    @SuppressLint("CheckResult")
    private void showLiveEnded(LivePlayResponse livePlayResponse) {
        mLivePlayer.pause(); // 暂停播放

        mRlLiveInfo.setVisibility(View.VISIBLE);
        mLlCountDown.setVisibility(View.GONE);
        mLivePlayer.setVisibility(View.GONE);
        mFlLiveEnd.setVisibility(View.VISIBLE);

        GlideApp.with(mIvCover)
                .load(livePlayResponse.getLogoFileUrl())
                .placeholder(R.color.black)
                .into(mIvCover);
        // The same padding as the countdown view is applied, moving the back and share icons 27 dp
        // down and 9 dp in from their edges.
        mIvBack.setPadding(SizeUtils.dp2px(9.0F), SizeUtils.dp2px(27.0F), 0, 0);
        mIvShare.setPadding(0, SizeUtils.dp2px(27.0F), SizeUtils.dp2px(9.0F), 0);

        // The duration shown is end minus start from the server data, not the time the screen was
        // open.
        mTvLiveTime.setText("直播时长：" + DurationFormatter.format(livePlayResponse.getEnd() - livePlayResponse.getStart()));
        mTvTitle.setText(livePlayResponse.getTitle());

        if (liveVideoId != 0) {
            mTvWatchReplay.setVisibility(View.VISIBLE);
            mTvWatchReplay.setOnClickListener(this::loadReplay);
        } else {
            mTvWatchReplay.setVisibility(View.GONE);
        }
    }

    /**
     * 播放录播
     */
    private void loadReplay(View view) {
        // Fetches play credentials for the recorded video using liveVideoId. The dialog shown on
        // subscribe is hidden in doFinally whether the request succeeds or fails. Errors go to an
        // empty handler, so a failed request leaves the end panel in place.
        CourseApi.INSTANCE.fetchPlayAuth(liveVideoId, "LIVE_VIDEO")
                .doOnSubscribe((Consumer<Disposable>) disposable -> onReplaySubscribed(disposable))
                .doFinally(() -> onReplayFinally())
                .subscribe(response -> playReplay(response), PCLivePlayOldActivity::ignoreError, PCLivePlayOldActivity::doNothingOnComplete,
                        disposable -> addDisposable(disposable));

    }

    private void onReplaySubscribed(Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private void onReplayFinally() throws Exception {
        hideLoading();
    }

    private void playReplay(BaseResponse<PlayAuthResponse> response) throws Exception {
        // WATCH_REPLY is set first so that onMessageEvent ignores later live events, which would
        // otherwise stop or pause this playback.
        playState = PlayState.WATCH_REPLY;
        mRlLiveInfo.setVisibility(View.GONE);
        mLivePlayer.setVisibility(View.VISIBLE);

        // Live mode is switched off before the credentials are handed to the player.
        mLivePlayer.setLiveMode(false);
        VidAuth as = new VidAuth();
        as.setVid(response.data.getVideo().getVideoId());
        as.setPlayAuth(response.data.getVideo().getPlayAuth());
        mLivePlayer.setVidAuth(as, true);
    }

    @OnClick({R.id.mIvBack, R.id.mIvShare, R.id.mTvOnlineListen, R.id.mTvLiveListen})
    public void onViewClicked(View view) {
        // Only the back button has an action; share and the two listen views reach empty cases.
        switch (view.getId()) {
            // 返回
            case R.id.mIvBack:
                finish();
                break;
            // 分享
            case R.id.mIvShare:
                break;
            // 参与在线互动
            case R.id.mTvOnlineListen:
                break;
            case R.id.mTvLiveListen:
                break;
            default:
                break;
        }
    }

    /**
     * Repeated calls do nothing after the first, because the field is set to null.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        mLivePlayer.pause();
    }

    @Override
    public void onBackPressed() {
        if (!mLivePlayer.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before the player is released, so its onFinish cannot hand a
        // source to a released player.
        super.onDestroy();

        cancelCountDown();
        if (mLivePlayer != null) {
            mLivePlayer.release();
        }
    }


    /**
     * Empty callbacks that are passed to subscribe as the completion and error handlers.
     */
    private static void doNothing() throws Exception {

    }

    private static void ignoreError(Throwable throwable) throws Exception {

    }

    private static void doNothingOnComplete() throws Exception {

    }
}
