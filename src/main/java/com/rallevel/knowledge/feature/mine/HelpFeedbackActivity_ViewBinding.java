/*
 * Wires HelpFeedbackActivity to its layout. It looks up the two toggle views, the two text fields
 * and the submit view, and assigns the activity fields. Clicks on the three clickable views are
 * routed to onClickfunctionBt, onClickBugBt and onClickSubmit. It keeps those three views so
 * unbind can remove their listeners after nulling the activity fields, and a second unbind throws
 * IllegalStateException.
 */
package com.rallevel.knowledge.feature.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class HelpFeedbackActivity_ViewBinding implements Unbinder {
  private HelpFeedbackActivity target;

  /**
   * Kept only so unbind can detach the listeners; the submit view has no matching activity field.
   */
  private View functionBtnView;
  private View bugBtnView;
  private View submitView;

  @UiThread
  public HelpFeedbackActivity_ViewBinding(HelpFeedbackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent and castView fails on a wrong type, each naming
    // the field or method in its message.
    view = Utils.findRequiredView(source, R.id.function_feedback, "field 'functionFeedback' and method 'onClickfunctionBt'");
    target.functionFeedback = Utils.castView(view, R.id.function_feedback, "field 'functionFeedback'", TextView.class);
    functionBtnView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before it re-enables itself on
    // the next main-thread pass.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickfunctionBt();
      }
    });
    view = Utils.findRequiredView(source, R.id.bug_feedback, "field 'bugFeedBack' and method 'onClickBugBt'");
    target.bugFeedBack = Utils.castView(view, R.id.bug_feedback, "field 'bugFeedBack'", TextView.class);
    bugBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBugBt();
      }
    });
    target.inputFeedbackEd = Utils.findRequiredViewAsType(source, R.id.input_feedback_text, "field 'inputFeedbackEd'", EditText.class);
    target.inputContactInfoEd = Utils.findRequiredViewAsType(source, R.id.input_contact_info_text, "field 'inputContactInfoEd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.feedback_submit, "method 'onClickSubmit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpFeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.functionFeedback = null;
    target.bugFeedBack = null;
    target.inputFeedbackEd = null;
    target.inputContactInfoEd = null;

    // Removing the listeners drops their captured references to the activity.
    functionBtnView.setOnClickListener(null);
    functionBtnView = null;
    bugBtnView.setOnClickListener(null);
    bugBtnView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
