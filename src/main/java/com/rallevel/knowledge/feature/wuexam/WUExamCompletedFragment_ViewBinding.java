/*
 * Looks up the refresh layout and the RecyclerView of WUExamCompletedFragment by the examPending
 * ids in the given root view and assigns them to its two fields. unbind clears both.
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

public class WUExamCompletedFragment_ViewBinding implements Unbinder {
  private WUExamCompletedFragment target;

  @UiThread
  public WUExamCompletedFragment_ViewBinding(WUExamCompletedFragment target, View source) {
    this.target = target;

    target.examCompletedRefreshLayout = Utils.findRequiredViewAsType(source, R.id.examPendingRefreshLayout, "field 'examCompletedRefreshLayout'", YunRefreshLayout.class);
    target.examCompletedRcvList = Utils.findRequiredViewAsType(source, R.id.examPendingRcvList, "field 'examCompletedRcvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WUExamCompletedFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.examCompletedRefreshLayout = null;
    target.examCompletedRcvList = null;
  }
}
