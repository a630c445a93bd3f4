/*
 * Binds ExitExerciseActivity's three text views and connects the continue and exit views to their
 * click handlers. Both clickable views are held so unbind can remove their listeners; unbind then
 * clears every field and cannot be called twice.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class ExitExerciseActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private ExitExerciseActivity target;

    private View continueChallengeView;
    private View exitExerciseView;

    @UiThread
    public ExitExerciseActivity_ViewBinding(ExitExerciseActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.continue_challenge, "field 'continueChallenge' and method 'onClickContinueChallenge'");
        // castView checks that the found view is a TextView before assigning it to the field.
        this.target.continueChallenge = Utils.castView(view, R.id.continue_challenge, "field 'continueChallenge'", TextView.class);
        this.continueChallengeView = view;
        // The debouncing listener filters rapid repeated taps, so one tap leads to one finish or
        // one navigation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickContinueChallenge();
            }
        });
        view = Utils.findRequiredView(source, R.id.exit_exercise, "field 'exitExercise' and method 'onClickExitExercise'");
        this.target.exitExercise = Utils.castView(view, R.id.exit_exercise, "field 'exitExercise'", TextView.class);
        this.exitExerciseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickExitExercise();
            }
        });
        // The prompt view has no click handler and is only looked up.
        this.target.exitPrompt_content = Utils.findRequiredViewAsType(source, R.id.exit_prompt_content, "field 'exitPrompt_content'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExitExerciseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.continueChallenge = null;
        target.exitExercise = null;
        target.exitPrompt_content = null;

        // Listeners are detached before the references are dropped, so the views stop calling into
        // the activity.
        this.continueChallengeView.setOnClickListener(null);
        this.continueChallengeView = null;
        this.exitExerciseView.setOnClickListener(null);
        this.exitExerciseView = null;
    }
}
