/*
 * Wires two views of a nickname screen into a NickNameActivity: the constructor looks each view up
 * by id in the given root and stores it in the activity's fields, and unbind clears those fields
 * so the activity no longer holds the views.
 */
package com.rallevel.knowledge.feature.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class NickNameActivity_ViewBinding implements Unbinder {
  private NickNameActivity target;

  @UiThread
  public NickNameActivity_ViewBinding(NickNameActivity target, View source) {
    this.target = target;

    target.inputNickname = Utils.findRequiredViewAsType(source, R.id.input_nickname, "field 'inputNickname'", EditText.class);
    target.clearNickName = Utils.findRequiredViewAsType(source, R.id.clear_nickname, "field 'clearNickName'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NickNameActivity target = this.target;
    // A second call fails fast here, because the first call set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputNickname = null;
    target.clearNickName = null;
  }
}
