/*
 * Connects the sixteen @BindView fields of ExamDetailsActivity to their views in the inflated
 * layout, and disconnects them again. The constructor looks up each id under the given source view
 * and casts it to the field's type. unbind sets every field back to null so the activity no longer
 * holds the views. Between the two calls, the binding keeps the activity as its target.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class ExamDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, and unbind checks it to tell whether the bindings were already
     * cleared.
     */
    private ExamDetailsActivity target;

    @UiThread
    public ExamDetailsActivity_ViewBinding(ExamDetailsActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type throws, and the quoted
        // string names the field in the exception message. The LinearLayout and RecyclerView
        // fields use the same call with their own class.
        target.examNameTv = Utils.findRequiredViewAsType(source, R.id.exam_name_tv, "field 'examNameTv'", TextView.class);
        target.examRangeTv = Utils.findRequiredViewAsType(source, R.id.exam_range, "field 'examRangeTv'", TextView.class);
        target.examDateTv = Utils.findRequiredViewAsType(source, R.id.exam_date, "field 'examDateTv'", TextView.class);
        target.examDurationTv = Utils.findRequiredViewAsType(source, R.id.exam_duration, "field 'examDurationTv'", TextView.class);
        target.examQuestionNumTv = Utils.findRequiredViewAsType(source, R.id.exam_questions_num, "field 'examQuestionNumTv'", TextView.class);
        target.examTotalScoreTv = Utils.findRequiredViewAsType(source, R.id.exam_total_score, "field 'examTotalScoreTv'", TextView.class);
        target.examPassScoreTv = Utils.findRequiredViewAsType(source, R.id.exam_pass_score, "field 'examPassScoreTv'", TextView.class);
        target.examMakeUpTimesTv = Utils.findRequiredViewAsType(source, R.id.exam_make_up_times, "field 'examMakeUpTimesTv'", TextView.class);
        target.examRequirementsTv = Utils.findRequiredViewAsType(source, R.id.exam_requirements, "field 'examRequirementsTv'", TextView.class);
        target.examDescriptionTv = Utils.findRequiredViewAsType(source, R.id.exam_description, "field 'examDescriptionTv'", TextView.class);
        target.examAttachRv = Utils.findRequiredViewAsType(source, R.id.examAttachRcView, "field 'examAttachRv'", RecyclerView.class);
        target.examButton1 = Utils.findRequiredViewAsType(source, R.id.exam_button1, "field 'examButton1'", TextView.class);
        target.examButton2 = Utils.findRequiredViewAsType(source, R.id.exam_button2, "field 'examButton2'", TextView.class);
        target.mLlExamData = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'mLlExamData'", LinearLayout.class);
        target.mLlExamCourse = Utils.findRequiredViewAsType(source, R.id.ll_course, "field 'mLlExamCourse'", LinearLayout.class);
        target.mRcvExamCourse = Utils.findRequiredViewAsType(source, R.id.mRcvExamCourse, "field 'mRcvExamCourse'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ExamDetailsActivity target = this.target;
        // A second unbind finds target null and throws IllegalStateException instead of clearing
        // the fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields below, so any later unbind fails at once.
        this.target = null;

        // Setting the fields to null drops the activity's references to the views, and any code
        // that touches them after unbind gets a NullPointerException.
        target.examNameTv = null;
        target.examRangeTv = null;
        target.examDateTv = null;
        target.examDurationTv = null;
        target.examQuestionNumTv = null;
        target.examTotalScoreTv = null;
        target.examPassScoreTv = null;
        target.examMakeUpTimesTv = null;
        target.examRequirementsTv = null;
        target.examDescriptionTv = null;
        target.examAttachRv = null;
        target.examButton1 = null;
        target.examButton2 = null;
        target.mLlExamData = null;
        target.mLlExamCourse = null;
        target.mRcvExamCourse = null;

    }
}
