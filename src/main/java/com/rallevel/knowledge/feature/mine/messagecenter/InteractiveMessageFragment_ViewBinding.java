/*
 * Binds the refresh layout and the message list of an InteractiveMessageFragment by id from a root
 * view, and clears both fields in unbind. A missing or wrongly typed view makes
 * findRequiredViewAsType fail during construction. unbind works once and throws on any later call
 * because target is already null.
 */
package com.rallevel.knowledge.feature.mine.messagecenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;
import com.rallevel.library.widget.refresh.YunRefreshLayout;

public class InteractiveMessageFragment_ViewBinding implements Unbinder {
    private InteractiveMessageFragment target;

    @UiThread
    public InteractiveMessageFragment_ViewBinding(InteractiveMessageFragment target, View source) {
        this.target = target;

        target.interactMessageRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'interactMessageRefreshLayout'", YunRefreshLayout.class);
        target.interactMessageRcvList = Utils.findRequiredViewAsType(source, R.id.interact_message_rcv_list, "field 'interactMessageRcvList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InteractiveMessageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.interactMessageRefreshLayout = null;
        target.interactMessageRcvList = null;
    }
}
