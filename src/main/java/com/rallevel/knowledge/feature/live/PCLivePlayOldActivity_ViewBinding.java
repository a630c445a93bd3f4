/*
 * Connects a PCLivePlayOldActivity to its layout through ButterKnife. The constructor looks up
 * each required view in the source view, casts it to the field's type and stores it on the
 * activity, and unbind later clears the same fields. Four of those views, the back and share
 * images and the two listen labels, also get a debouncing click listener that forwards to the
 * activity's onViewClicked. Their View references are kept here so unbind can detach those
 * listeners. The constructor runs on the UI thread after the layout exists, and unbind may succeed
 * only once.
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

public class PCLivePlayOldActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private PCLivePlayOldActivity target;

  /**
   * Clickable views are kept here so unbind can still remove their listeners after it has nulled
   * the activity's own fields.
   */
  private View viewIvBack;

  private View viewIvShare;

  private View viewTvLiveListen;

  private View viewTvOnlineListen;

  /**
   * Each lookup throws if the id is missing from source or the view has another type, so a layout
   * that drops one of these ids fails here instead of later with a null field. The message string
   * names the field and, for clickable views, the onViewClicked method, and is used only in that
   * error.
   */
  @UiThread
  public PCLivePlayOldActivity_ViewBinding(final PCLivePlayOldActivity target, View source) {
    this.target = target;

    // Scratch holder reused for each clickable view so the same untyped view can be cast into the
    // field, remembered for unbind and given a listener.
    View view;
    target.rootViewLayout = Utils.findRequiredViewAsType(source, R.id.root_view_layout, "field 'rootViewLayout'", LinearLayout.class);
    target.mLivePlayer = Utils.findRequiredViewAsType(source, R.id.mLivePlayer, "field 'mLivePlayer'", AliyunVodPlayerView.class);
    // findRequiredView is used here instead of findRequiredViewAsType because the untyped view is
    // also needed for the listener and for unbind.
    view = Utils.findRequiredView(source, R.id.mIvBack, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.mIvBack, "field 'mIvBack'", ImageView.class);
    viewIvBack = view;
    // Debounces rapid repeated clicks. All four listeners call the same onViewClicked, which has
    // to tell them apart by the View passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mIvShare, "field 'mIvShare' and method 'onViewClicked'");
    target.mIvShare = Utils.castView(view, R.id.mIvShare, "field 'mIvShare'", ImageView.class);
    viewIvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvHours = Utils.findRequiredViewAsType(source, R.id.mTvHours, "field 'mTvHours'", TextView.class);
    target.mTvMinutes = Utils.findRequiredViewAsType(source, R.id.mTvMinutes, "field 'mTvMinutes'", TextView.class);
    target.mTvSeconds = Utils.findRequiredViewAsType(source, R.id.mTvSeconds, "field 'mTvSeconds'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mTvLiveListen, "field 'mTvLiveListen' and method 'onViewClicked'");
    target.mTvLiveListen = Utils.castView(view, R.id.mTvLiveListen, "field 'mTvLiveListen'", TextView.class);
    viewTvLiveListen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mTvOnlineListen, "field 'mTvOnlineListen' and method 'onViewClicked'");
    target.mTvOnlineListen = Utils.castView(view, R.id.mTvOnlineListen, "field 'mTvOnlineListen'", TextView.class);
    viewTvOnlineListen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRlLiveInfo = Utils.findRequiredViewAsType(source, R.id.mRlLiveInfo, "field 'mRlLiveInfo'", RelativeLayout.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.mIvCover, "field 'mIvCover'", ImageView.class);
    target.mFlBuy = Utils.findRequiredViewAsType(source, R.id.mFlBuy, "field 'mFlBuy'", FrameLayout.class);
    target.mFlLiveEnd = Utils.findRequiredViewAsType(source, R.id.mFlLiveEnd, "field 'mFlLiveEnd'", FrameLayout.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.mIvAvatar, "field 'mIvAvatar'", ImageView.class);
    target.mLlCountDown = Utils.findRequiredViewAsType(source, R.id.mLlCountDown, "field 'mLlCountDown'", LinearLayout.class);
    target.mTvBuyAmount = Utils.findRequiredViewAsType(source, R.id.mTvBuyAmount, "field 'mTvBuyAmount'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.mTvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvLiveTime = Utils.findRequiredViewAsType(source, R.id.mTvLiveTime, "field 'mTvLiveTime'", TextView.class);
    target.mTvWatchReplay = Utils.findRequiredViewAsType(source, R.id.mTvWatchReplay, "field 'mTvWatchReplay'", TextView.class);
    target.mSlidingTab = Utils.findRequiredViewAsType(source, R.id.mSlidingTab, "field 'mSlidingTab'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PCLivePlayOldActivity target = this.target;
    // Clearing target before the fields means a repeated call throws instead of running the
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
    target.mFlLiveEnd = null;
    target.mIvAvatar = null;
    target.mLlCountDown = null;
    target.mTvBuyAmount = null;
    target.mTvTitle = null;
    target.mTvLiveTime = null;
    target.mTvWatchReplay = null;
    target.mSlidingTab = null;
    target.mViewPager = null;

    // Removing the listeners drops the anonymous listeners, which hold a reference to the
    // activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvShare.setOnClickListener(null);
    viewIvShare = null;
    viewTvLiveListen.setOnClickListener(null);
    viewTvLiveListen = null;
    viewTvOnlineListen.setOnClickListener(null);
    viewTvOnlineListen = null;
  }
}
