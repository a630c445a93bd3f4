/*
 * Binds the refresh layout and the RecyclerView of SystemMessageFragment by id from the root view,
 * and clears both fields on unbind. The constructor throws if either id is missing or has another
 * view type. A second unbind throws because target is already null.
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

public class SystemMessageFragment_ViewBinding implements Unbinder {
    private SystemMessageFragment target;

    @UiThread
    public SystemMessageFragment_ViewBinding(SystemMessageFragment target, View source) {
        this.target = target;

        target.systemMessageRefreshLayout = Utils.findRequiredViewAsType(source, R.id.system_message_refresh_layout, "field 'systemMessageRefreshLayout'", YunRefreshLayout.class);
        target.systemMessageRcvList = Utils.findRequiredViewAsType(source, R.id.system_message_rcv_list, "field 'systemMessageRcvList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SystemMessageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target here is what makes a repeated unbind fail at the guard above.
        this.target = null;

        target.systemMessageRefreshLayout = null;
        target.systemMessageRcvList = null;
    }
}
