/*
 * Binds the two view fields of a LearningHistoryActivity by id from a given root view and clears
 * them again in unbind. findRequiredViewAsType fails at once if a view is missing or has another
 * type. unbind may run only once: a second call finds target already null and throws.
 */
package com.rallevel.knowledge.feature.mine.learninghistory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rallevel.knowledge.R;

public class LearningHistoryActivity_ViewBinding implements Unbinder {
    private LearningHistoryActivity target;

    @UiThread
    public LearningHistoryActivity_ViewBinding(LearningHistoryActivity target, View source) {
        this.target = target;

        target.learingHistoryRecyclerview = Utils.findRequiredViewAsType(source, R.id.learning_history_recyclerview, "field 'learingHistoryRecyclerview'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LearningHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.learingHistoryRecyclerview = null;
        target.refreshLayout = null;
    }
}
