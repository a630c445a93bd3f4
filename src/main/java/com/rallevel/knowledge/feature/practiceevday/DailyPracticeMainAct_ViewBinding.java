/*
 * Wires DailyPracticeMainAct to its layout: it assigns four view fields and attaches click
 * listeners that call goComprehensiveExe and onClickClose. The two clickable views are kept so
 * unbind can detach their listeners and drop every reference, after which the binding cannot be
 * used again.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class DailyPracticeMainAct_ViewBinding implements Unbinder {
    private DailyPracticeMainAct target;

    /**
     * Kept only so unbind can remove its click listener.
     */
    private View comprehensiveExercisesView;
    /**
     * The close image has no field on the activity; this reference exists only for unbinding.
     */
    private View closeImageView;

    @UiThread
    public DailyPracticeMainAct_ViewBinding(DailyPracticeMainAct target, View source) {
        this.target = target;

        this.target.alreadyAnswerdTv = Utils.findRequiredViewAsType(source, R.id.already_answered_content, "field 'alreadyAnswerdTv'", TextView.class);
        this.target.cumulativeAnswerdTV = Utils.findRequiredViewAsType(source, R.id.cumulative_answer_content, "field 'cumulativeAnswerdTV'", TextView.class);
        this.target.specialPracticeRV = Utils.findRequiredViewAsType(source, R.id.special_practice_recyclerview, "field 'specialPracticeRV'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.comprehensive_exercises, "field 'comprehensiveExercises' and method 'goComprehensiveExe'");
        // The view found once serves both as the field and as the click target; castView checks
        // that it is a RelativeLayout.
        this.target.comprehensiveExercises = Utils.castView(view, R.id.comprehensive_exercises, "field 'comprehensiveExercises'", RelativeLayout.class);
        this.comprehensiveExercisesView = view;
        // ButterKnife's debouncing listener filters rapid repeated taps, so a quick double tap
        // opens one answer screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goComprehensiveExe();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_image, "method 'onClickClose'");
        this.closeImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DailyPracticeMainAct target = this.target;
        // Unbinding twice throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.alreadyAnswerdTv = null;
        target.cumulativeAnswerdTV = null;
        target.specialPracticeRV = null;
        target.comprehensiveExercises = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the activity.
        this.comprehensiveExercisesView.setOnClickListener(null);
        this.comprehensiveExercisesView = null;
        this.closeImageView.setOnClickListener(null);
        this.closeImageView = null;
    }
}
