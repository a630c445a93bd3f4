/*
 * Connects a PCLivePlayActivity to its inflated layout with ButterKnife. The constructor looks up
 * every view the activity uses by resource id, casts it into the matching activity field, and
 * routes clicks on four of those views to the activity's onViewClicked. unbind undoes this by
 * nulling the activity's fields and detaching the four click listeners. The constructor must run
 * first, on the UI thread, and unbind can succeed only once; the stored target is what records
 * whether the bindings are still live.
 */
package com.rallevel.knowledge.feature.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;
import com.rallevel.player.widget.AliyunVodPlayerView;

public class PCLivePlayActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, and a null here means the
   * bindings were already cleared.
   */
  private PCLivePlayActivity target;

  /**
   * The four clickable views are kept apart from the activity's fields so that unbind can still
   * reach them to remove their listeners after it has nulled those fields.
   */
  private View backView;

  private View shareView;

  private View liveListenView;

  private View onlineListenView;

  @UiThread
  public PCLivePlayActivity_ViewBinding(PCLivePlayActivity target, View source) {
    this.target = target;

    // A shared slot for views that need both a field and a click listener. Each such view is
    // looked up uncast first, so the same reference can be cast into the field, kept for unbind
    // and given a listener.
    View view;
    // Each findRequired call throws if the id is absent from source, so a layout missing any of
    // these views fails here rather than later through a null field. The quoted text only feeds
    // that error message.
    target.rootViewLayout = Utils.findRequiredViewAsType(source, R.id.root_view_layout, "field 'rootViewLayout'", LinearLayout.class);
    target.mLivePlayer = Utils.findRequiredViewAsType(source, R.id.mLivePlayer, "field 'mLivePlayer'", AliyunVodPlayerView.class);
    view = Utils.findRequiredView(source, R.id.mIvBack, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.mIvBack, "field 'mIvBack'", ImageView.class);
    backView = view;
    // Clicks are debounced, so a rapid second tap is dropped. All four listeners forward to the
    // same onViewClicked, which tells them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.mIvShare, "field 'mIvShare' and method 'onViewClicked'");
    target.mIvShare = Utils.castView(view, R.id.mIvShare, "field 'mIvShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mTvHours = Utils.findRequiredViewAsType(source, R.id.mTvHours, "field 'mTvHours'", TextView.class);
    target.mTvMinutes = Utils.findRequiredViewAsType(source, R.id.mTvMinutes, "field 'mTvMinutes'", TextView.class);
    target.mTvSeconds = Utils.findRequiredViewAsType(source, R.id.mTvSeconds, "field 'mTvSeconds'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mTvLiveListen, "field 'mTvLiveListen' and method 'onViewClicked'");
    target.mTvLiveListen = Utils.castView(view, R.id.mTvLiveListen, "field 'mTvLiveListen'", TextView.class);
    liveListenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.mTvOnlineListen, "field 'mTvOnlineListen' and method 'onViewClicked'");
    target.mTvOnlineListen = Utils.castView(view, R.id.mTvOnlineListen, "field 'mTvOnlineListen'", TextView.class);
    onlineListenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The remaining views have no click handling and are only stored in the activity's fields.
    target.mRlLiveInfo = Utils.findRequiredViewAsType(source, R.id.mRlLiveInfo, "field 'mRlLiveInfo'", RelativeLayout.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.mIvCover, "field 'mIvCover'", ImageView.class);
    target.mFlBuy = Utils.findRequiredViewAsType(source, R.id.mFlBuy, "field 'mFlBuy'", FrameLayout.class);
    target.mFlNotBuy = Utils.findRequiredViewAsType(source, R.id.mFlNotBuy, "field 'mFlNotBuy'", FrameLayout.class);
    target.mFlLiveEnd = Utils.findRequiredViewAsType(source, R.id.mFlLiveEnd, "field 'mFlLiveEnd'", FrameLayout.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.mIvAvatar, "field 'mIvAvatar'", ImageView.class);
    target.mLlCountDown = Utils.findRequiredViewAsType(source, R.id.mLlCountDown, "field 'mLlCountDown'", LinearLayout.class);
    target.mTvBuyAmount = Utils.findRequiredViewAsType(source, R.id.mTvBuyAmount, "field 'mTvBuyAmount'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.mTvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvLiveTime = Utils.findRequiredViewAsType(source, R.id.mTvLiveTime, "field 'mTvLiveTime'", TextView.class);
    target.mTvWatchReplay = Utils.findRequiredViewAsType(source, R.id.mTvWatchReplay, "field 'mTvWatchReplay'", TextView.class);
    target.mTvLiveTitle = Utils.findRequiredViewAsType(source, R.id.mTvLiveTitle, "field 'mTvLiveTitle'", TextView.class);
    target.mTvLiveNotBuyTime = Utils.findRequiredViewAsType(source, R.id.mTvLiveNotBuyTime, "field 'mTvLiveNotBuyTime'", TextView.class);
    target.mSlidingTab = Utils.findRequiredViewAsType(source, R.id.mSlidingTab, "field 'mSlidingTab'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PCLivePlayActivity target = this.target;
    // A second unbind fails here because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared before the fields are nulled, so the guard above trips on any later call.
    this.target = null;

    target.rootViewLayout = null;
    target.mLivePlayer = null;
    target.mIvBack = null;
    target.mIvShare = null;
    target.mTvHours = null;
    target.mTvMinutes = null;
    target.mTvSeconds = null;
    target.mTvLiveListen = null;
    target.mTvOnlineListen = null;
    target.mRlLiveInfo = null;
    target.mIvCover = null;
    target.mFlBuy = null;
    target.mFlNotBuy = null;
    target.mFlLiveEnd = null;
    target.mIvAvatar = null;
    target.mLlCountDown = null;
    target.mTvBuyAmount = null;
    target.mTvTitle = null;
    target.mTvLiveTime = null;
    target.mTvWatchReplay = null;
    target.mTvLiveTitle = null;
    target.mTvLiveNotBuyTime = null;
    target.mSlidingTab = null;
    target.mViewPager = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, which capture
    // the activity. The view references are then dropped.
    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    liveListenView.setOnClickListener(null);
    liveListenView = null;
    onlineListenView.setOnClickListener(null);
    onlineListenView = null;
  }
}
