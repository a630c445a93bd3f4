/*
 * ButterKnife binding for CollectCourseFragment: the constructor looks up the refresh layout and
 * the list by id and writes them into the fragment's fields, and unbind sets them back to null.
 */
package com.rallevel.knowledge.feature.mine.collect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;
import com.rallevel.library.widget.refresh.YunRefreshLayout;

public class CollectCourseFragment_ViewBinding implements Unbinder {
  private CollectCourseFragment target;

  @UiThread
  public CollectCourseFragment_ViewBinding(CollectCourseFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and its
    // message names the quoted field.
    target.collectCourseRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'collectCourseRefreshLayout'", YunRefreshLayout.class);
    target.collectCourseRcvList = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'collectCourseRcvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectCourseFragment target = this.target;
    // The first unbind nulls target, so any further call throws rather than clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectCourseRefreshLayout = null;
    target.collectCourseRcvList = null;
  }
}
