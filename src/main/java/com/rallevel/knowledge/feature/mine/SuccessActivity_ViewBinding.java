/*
 * Connects SuccessActivity's two text views and its confirm click handler to the views under a
 * root view. The constructor looks up each id, stores the views in the activity's fields and
 * installs a click listener that calls onClickConfirm. unbind reverses this by clearing the fields
 * and removing the listener.
 */
package com.rallevel.knowledge.feature.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class SuccessActivity_ViewBinding implements Unbinder {
  private SuccessActivity target;

  /**
   * Kept separately so unbind can still detach the click listener after the activity's confirmBt
   * field has been cleared.
   */
  private View confirmButView;

  @UiThread
  public SuccessActivity_ViewBinding(final SuccessActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.confirm_but, "field 'confirmBt' and method 'onClickConfirm'");
    target.confirmBt = Utils.castView(view, R.id.confirm_but, "field 'confirmBt'", TextView.class);
    confirmButView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm();
      }
    });
    target.sucessContent = Utils.findRequiredViewAsType(source, R.id.success_content, "field 'sucessContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessActivity target = this.target;
    // A second unbind fails fast here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.confirmBt = null;
    target.sucessContent = null;

    confirmButView.setOnClickListener(null);
    confirmButView = null;
  }
}
