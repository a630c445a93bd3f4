/*
 * ButterKnife binding for CollectActivity: the constructor looks up the tab layout and the view
 * pager by id and writes them into the activity's fields, and unbind clears those fields again.
 */
package com.rallevel.knowledge.feature.mine.collect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.widget.NoScrollViewPager;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;

public class CollectActivity_ViewBinding implements Unbinder {
  private CollectActivity target;

  @UiThread
  public CollectActivity_ViewBinding(CollectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name goes into that error message.
    target.collectSlidTablayout = Utils.findRequiredViewAsType(source, R.id.collect_LidingTab, "field 'collectSlidTablayout'", SlidingTabLayout.class);
    target.collectViewPager = Utils.findRequiredViewAsType(source, R.id.collect_ViewPager, "field 'collectViewPager'", NoScrollViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectSlidTablayout = null;
    target.collectViewPager = null;
  }
}
