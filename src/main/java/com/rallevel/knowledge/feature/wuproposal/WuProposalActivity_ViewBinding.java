/*
 * Connects WuProposalActivity's refresh layout and recycler view fields to views found by id, and
 * sets them back to null on unbind. Utils.findRequiredViewAsType fails when an id is absent or the
 * view has a different type.
 */
package com.rallevel.knowledge.feature.wuproposal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rallevel.knowledge.R;

public class WuProposalActivity_ViewBinding implements Unbinder {
  private WuProposalActivity target;

  @UiThread
  public WuProposalActivity_ViewBinding(WuProposalActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.wuproposal_refreshlayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.wuproposal_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WuProposalActivity target = this.target;
    // Unbinding twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
