/*
 * Looks up the three text views StartExamCountdownAct fills, name, question count and countdown,
 * by their ids in the given root view and assigns them to its fields. unbind clears them so the
 * activity stops holding its views.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class StartExamCountdownAct_ViewBinding implements Unbinder {
  private StartExamCountdownAct target;

  @UiThread
  public StartExamCountdownAct_ViewBinding(StartExamCountdownAct target, View source) {
    this.target = target;

    target.examNameTv = Utils.findRequiredViewAsType(source, R.id.exam_name, "field 'examNameTv'", TextView.class);
    target.examQuestionsNumTv = Utils.findRequiredViewAsType(source, R.id.exam_questions_num, "field 'examQuestionsNumTv'", TextView.class);
    target.countdownTimeTv = Utils.findRequiredViewAsType(source, R.id.countdown_time_text, "field 'countdownTimeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartExamCountdownAct target = this.target;
    // Marking the binding cleared before nulling the fields makes any second unbind throw instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.examNameTv = null;
    target.examQuestionsNumTv = null;
    target.countdownTimeTv = null;
  }
}
