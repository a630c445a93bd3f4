/*
 * Looks up the seven views WUExamAnswerActivity uses, the return icon, answer sheet, countdown,
 * progress layout, loading image, exam name and question count, by their ids in the given root
 * view. findRequiredViewAsType fails when an id is absent or the view is not of the stated class,
 * and the field description names the field concerned.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class WUExamAnswerActivity_ViewBinding implements Unbinder {
  private WUExamAnswerActivity target;

  @UiThread
  public WUExamAnswerActivity_ViewBinding(WUExamAnswerActivity target, View source) {
    this.target = target;

    target.returnIv = Utils.findRequiredViewAsType(source, R.id.return_img, "field 'returnIv'", ImageView.class);
    target.answerSheet = Utils.findRequiredViewAsType(source, R.id.answer_sheet, "field 'answerSheet'", TextView.class);
    target.answerCountdown = Utils.findRequiredViewAsType(source, R.id.answer_countdown, "field 'answerCountdown'", TextView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.load_dailypractice_an_progress_layout, "field 'progressLayout'", LinearLayout.class);
    target.loadDataImg = Utils.findRequiredViewAsType(source, R.id.load_data_img, "field 'loadDataImg'", ImageView.class);
    target.examNameTv = Utils.findRequiredViewAsType(source, R.id.exam_name, "field 'examNameTv'", TextView.class);
    target.examQuestionsNum = Utils.findRequiredViewAsType(source, R.id.exam_questions_num, "field 'examQuestionsNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WUExamAnswerActivity target = this.target;
    // Clearing target first means a repeated unbind throws, and afterwards all seven fields are
    // nulled so the activity drops its view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnIv = null;
    target.answerSheet = null;
    target.answerCountdown = null;
    target.progressLayout = null;
    target.loadDataImg = null;
    target.examNameTv = null;
    target.examQuestionsNum = null;
  }
}
