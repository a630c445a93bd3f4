/*
 * Looks up the two views ExamNotesActivity uses by their ids in the given root view and stores
 * them in its fields, then nulls them on unbind.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class ExamNotesActivity_ViewBinding implements Unbinder {
  private ExamNotesActivity target;

  @UiThread
  public ExamNotesActivity_ViewBinding(ExamNotesActivity target, View source) {
    this.target = target;

    target.examNotesTv = Utils.findRequiredViewAsType(source, R.id.exam_notes_text, "field 'examNotesTv'", TextView.class);
    target.alreadyReadBotton = Utils.findRequiredViewAsType(source, R.id.already_read_notes_btton, "field 'alreadyReadBotton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExamNotesActivity target = this.target;
    // unbind may run once per binding; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.examNotesTv = null;
    target.alreadyReadBotton = null;
  }
}
