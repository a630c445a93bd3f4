/*
 * Binds BoughtActivity's annotated view fields to views in the inflated layout and clears them
 * again. The constructor looks up each id under source and assigns the matching field; the
 * ButterKnife Utils lookups throw if an id is absent or, for typed lookups, if the view has
 * another type, so layout ids and fields must stay in step. unbind nulls every field so the
 * activity no longer holds its views.
 */
package com.rallevel.knowledge.feature.mine.bought;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class BoughtActivity_ViewBinding implements Unbinder {
  private BoughtActivity target;

  @UiThread
  public BoughtActivity_ViewBinding(BoughtActivity target, View source) {
    this.target = target;

    target.boughtViewPager = Utils.findRequiredViewAsType(source, R.id.bought_viewpager, "field 'boughtViewPager'", ViewPager.class);
    target.courseTextTv = Utils.findRequiredViewAsType(source, R.id.course_text, "field 'courseTextTv'", TextView.class);
    // Plain View lookup with no type check: the red-line indicators are only shown or hidden.
    target.courseRedline = Utils.findRequiredView(source, R.id.course_text_redline, "field 'courseRedline'");
    target.liveTextTv = Utils.findRequiredViewAsType(source, R.id.live_text, "field 'liveTextTv'", TextView.class);
    target.liveRedline = Utils.findRequiredView(source, R.id.live_text_redline, "field 'liveRedline'");
    target.livebuttLayout = Utils.findRequiredViewAsType(source, R.id.live_root_layout, "field 'livebuttLayout'", RelativeLayout.class);
    target.courebuttLayout = Utils.findRequiredViewAsType(source, R.id.course_rooot_layout, "field 'courebuttLayout'", RelativeLayout.class);
    target.videoTv = Utils.findRequiredViewAsType(source, R.id.video_text, "field 'videoTv'", TextView.class);
    target.videobuttLayout = Utils.findRequiredViewAsType(source, R.id.video_rooot_layout, "field 'videobuttLayout'", RelativeLayout.class);
    target.videoRedLine = Utils.findRequiredView(source, R.id.video_text_redline, "field 'videoRedLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BoughtActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boughtViewPager = null;
    target.courseTextTv = null;
    target.courseRedline = null;
    target.liveTextTv = null;
    target.liveRedline = null;
    target.livebuttLayout = null;
    target.courebuttLayout = null;
    target.videoTv = null;
    target.videobuttLayout = null;
    target.videoRedLine = null;
  }
}
