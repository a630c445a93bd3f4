/*
 * ButterKnife binding for ColloectVideoFragment: the constructor finds the refresh layout and the
 * list by id and assigns them to the fragment's fields, and unbind clears those fields.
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

public class ColloectVideoFragment_ViewBinding implements Unbinder {
  private ColloectVideoFragment target;

  @UiThread
  public ColloectVideoFragment_ViewBinding(ColloectVideoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is another type, naming the
    // quoted field in the message.
    target.collectVideoRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'collectVideoRefreshLayout'", YunRefreshLayout.class);
    target.collectVideoRcvList = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'collectVideoRcvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColloectVideoFragment target = this.target;
    // target is set to null on the first unbind, so calling unbind again throws instead of
    // clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectVideoRefreshLayout = null;
    target.collectVideoRcvList = null;
  }
}
