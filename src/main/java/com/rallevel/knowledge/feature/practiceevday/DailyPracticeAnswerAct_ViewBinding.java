/*
 * Binds DailyPracticeAnswerAct's three annotated view fields from the inflated layout, and unbind
 * clears them again.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.widget.NoScrollViewPager;

public class DailyPracticeAnswerAct_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the binding as already released.
     */
    private DailyPracticeAnswerAct target;

    @UiThread
    public DailyPracticeAnswerAct_ViewBinding(DailyPracticeAnswerAct target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or the view has another type, and
        // names the field in the message.
        this.target.answerViewPager = Utils.findRequiredViewAsType(source, R.id.answer_viewpager, "field 'answerViewPager'", NoScrollViewPager.class);
        this.target.progressLayout = Utils.findRequiredViewAsType(source, R.id.load_dailypractice_an_progress_layout, "field 'progressLayout'", LinearLayout.class);
        this.target.loadDataImg = Utils.findRequiredViewAsType(source, R.id.load_data_img, "field 'loadDataImg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DailyPracticeAnswerAct target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.answerViewPager = null;
        target.progressLayout = null;
        target.loadDataImg = null;
    }
}
