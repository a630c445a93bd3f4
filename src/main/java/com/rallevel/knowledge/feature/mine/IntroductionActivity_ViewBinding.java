/*
 * Binds the single text field of IntroductionActivity by id on construction, failing if the view
 * is missing or not an EditText, and nulls it on unbind; a second unbind throws
 * IllegalStateException.
 */
package com.rallevel.knowledge.feature.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class IntroductionActivity_ViewBinding implements Unbinder {
  private IntroductionActivity target;

  @UiThread
  public IntroductionActivity_ViewBinding(IntroductionActivity target, View source) {
    this.target = target;

    target.inputIntroducionEt = Utils.findRequiredViewAsType(source, R.id.input_introducion, "field 'inputIntroducionEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroductionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeat call hit the check above.
    this.target = null;

    target.inputIntroducionEt = null;
  }
}
