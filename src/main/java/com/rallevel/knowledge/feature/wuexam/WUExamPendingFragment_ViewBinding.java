/*
 * Connects WUExamPendingFragment's refresh layout and list fields to views found by id in the
 * inflated layout, and clears them again. Utils.findRequiredViewAsType fails if an id is missing
 * or the view has a different type. Unbind may run only once.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;
import com.rallevel.library.widget.refresh.YunRefreshLayout;

public class WUExamPendingFragment_ViewBinding implements Unbinder {
  private WUExamPendingFragment target;

  @UiThread
  public WUExamPendingFragment_ViewBinding(WUExamPendingFragment target, View source) {
    this.target = target;

    target.examPendingRefreshLayout = Utils.findRequiredViewAsType(source, R.id.exam_town_refresh_layout, "field 'examPendingRefreshLayout'", YunRefreshLayout.class);
    target.examPendingRcvList = Utils.findRequiredViewAsType(source, R.id.exam_town_rcv_list, "field 'examPendingRcvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WUExamPendingFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.examPendingRefreshLayout = null;
    target.examPendingRcvList = null;
  }
}
