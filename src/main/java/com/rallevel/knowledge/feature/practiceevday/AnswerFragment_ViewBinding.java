/*
 * Connects AnswerFragment to its layout. The constructor finds five text and list views by id,
 * plus sure_next, which is both stored as sureNext and given a click listener that calls
 * onClickControListener. unbind reverses this by clearing every field and removing that listener.
 * The binder keeps its own reference to the sure_next view, so it can still detach the listener
 * after the fragment's field is cleared.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class AnswerFragment_ViewBinding implements Unbinder {
    private AnswerFragment target;

    private View sureNextView;

    @UiThread
    public AnswerFragment_ViewBinding(final AnswerFragment target, View source) {
        this.target = target;

        target.topicTypeText = Utils.findRequiredViewAsType(source, R.id.topic_type_text, "field 'topicTypeText'", TextView.class);
        target.topicContent = Utils.findRequiredViewAsType(source, R.id.topic_content, "field 'topicContent'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.option_recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.correctAnswer = Utils.findRequiredViewAsType(source, R.id.correct_answer, "field 'correctAnswer'", TextView.class);
        target.resolvePrompt = Utils.findRequiredViewAsType(source, R.id.resolve_prompt, "field 'resolvePrompt'", TextView.class);
        // Found once as a plain View and then cast, so the same instance serves as the field and
        // the click source; the message names both uses, so a missing view is reported for each.
        View view = Utils.findRequiredView(source, R.id.sure_next, "field 'sureNext' and method 'onClickControListener'");
        target.sureNext = Utils.castView(view, R.id.sure_next, "field 'sureNext'", TextView.class);
        sureNextView = view;
        // DebouncingOnClickListener ignores further clicks until the first has been handled, so a
        // quick double tap calls onClickControListener once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickControListener();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AnswerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topicTypeText = null;
        target.topicContent = null;
        target.recyclerView = null;
        target.correctAnswer = null;
        target.resolvePrompt = null;
        target.sureNext = null;

        // Removing the listener stops a late click from calling into a fragment whose view fields
        // are now null.
        sureNextView.setOnClickListener(null);
        sureNextView = null;
    }
}
