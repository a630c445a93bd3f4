/*
 * Looks up the SlidingTabLayout and the ViewPager of WUExamMainActivity by their ids in the given
 * root view and assigns them to its fields. unbind clears the two references so the activity no
 * longer holds its views.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;

public class WUExamMainActivity_ViewBinding implements Unbinder {
  private WUExamMainActivity target;

  @UiThread
  public WUExamMainActivity_ViewBinding(WUExamMainActivity target, View source) {
    this.target = target;

    target.mineExamLidingTab = Utils.findRequiredViewAsType(source, R.id.mineExamLidingTab, "field 'mineExamLidingTab'", SlidingTabLayout.class);
    target.mineExamViewPager = Utils.findRequiredViewAsType(source, R.id.mineExamViewPager, "field 'mineExamViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WUExamMainActivity target = this.target;
    // Clearing target first turns a repeated unbind into an exception rather than a silent second
    // pass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mineExamLidingTab = null;
    target.mineExamViewPager = null;
  }
}
