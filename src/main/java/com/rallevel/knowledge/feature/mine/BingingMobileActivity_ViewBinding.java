/*
 * Connects BingingMobileActivity to its layout. The constructor looks up four required views by id
 * and assigns them to the activity's fields, failing if one is missing or has the wrong type.
 * unbind clears those fields and the target, so a second call throws IllegalStateException.
 */
package com.rallevel.knowledge.feature.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class BingingMobileActivity_ViewBinding implements Unbinder {
  private BingingMobileActivity target;

  @UiThread
  public BingingMobileActivity_ViewBinding(BingingMobileActivity target, View source) {
    this.target = target;

    target.inputMobileNum = Utils.findRequiredViewAsType(source, R.id.input_mobile_num, "field 'inputMobileNum'", EditText.class);
    target.inputMobileVcode = Utils.findRequiredViewAsType(source, R.id.input_mobile_vcode, "field 'inputMobileVcode'", EditText.class);
    target.getVcodeBtn = Utils.findRequiredViewAsType(source, R.id.get_vcode_btn, "field 'getVcodeBtn'", TextView.class);
    target.bindingMobileButton = Utils.findRequiredViewAsType(source, R.id.binding_mobile_button, "field 'bindingMobileButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BingingMobileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind fail at the check above instead
    // of touching the activity again.
    this.target = null;

    target.inputMobileNum = null;
    target.inputMobileVcode = null;
    target.getVcodeBtn = null;
    target.bindingMobileButton = null;
  }
}
