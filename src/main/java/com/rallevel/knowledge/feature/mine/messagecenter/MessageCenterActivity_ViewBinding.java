/*
 * Wires the message center screen's views into fields of MessageCenterActivity: the constructor
 * looks up each view by id in the given root view and assigns it, and unbind clears them again.
 * The system tab and the interactive tab each get a layout, a title TextView, a red dot and an
 * underline view, and there is also a return image and a ViewPager. unbind may run only once after
 * the constructor, because a second call finds target already null and throws.
 */
package com.rallevel.knowledge.feature.mine.messagecenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class MessageCenterActivity_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; null afterwards marks the bindings as cleared.
     */
    private MessageCenterActivity target;

    /**
     * Must run on the UI thread; each findRequired call throws an exception naming the field if
     * its id is missing from source or has the wrong view type, so a layout that lacks any of
     * these ten ids fails here.
     */
    @UiThread
    public MessageCenterActivity_ViewBinding(MessageCenterActivity target, View source) {
        this.target = target;

        target.returnImg = Utils.findRequiredViewAsType(source, R.id.return_img, "field 'returnImg'", ImageView.class);
        target.systemMessageLayout = Utils.findRequiredViewAsType(source, R.id.system_message_layout, "field 'systemMessageLayout'", RelativeLayout.class);
        target.systemMessageTV = Utils.findRequiredViewAsType(source, R.id.system_message, "field 'systemMessageTV'", TextView.class);
        // The red dots and red lines are bound as plain View, so no type check is made for them.
        target.system_message_red_dot = Utils.findRequiredView(source, R.id.system_message_red_dot, "field 'system_message_red_dot'");
        target.system_message_red_line = Utils.findRequiredView(source, R.id.system_message_red_line, "field 'system_message_red_line'");
        target.interactiveMessageLayout = Utils.findRequiredViewAsType(source, R.id.interactive_message_layout, "field 'interactiveMessageLayout'", RelativeLayout.class);
        target.interactiveMessageTV = Utils.findRequiredViewAsType(source, R.id.interactive_message, "field 'interactiveMessageTV'", TextView.class);
        target.interactive_message_red_dot = Utils.findRequiredView(source, R.id.interactive_message_red_dot, "field 'interactive_message_red_dot'");
        target.interactive_red_line = Utils.findRequiredView(source, R.id.interactive_red_line, "field 'interactive_red_line'");
        target.messageCentetViewPager = Utils.findRequiredViewAsType(source, R.id.message_Center_ViewPager, "field 'messageCentetViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local before the field is nulled, so the guard can mark this
        // binder as used while the fields are still cleared below.
        MessageCenterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the activity holds no references to views from this layout.
        target.returnImg = null;
        target.systemMessageLayout = null;
        target.systemMessageTV = null;
        target.system_message_red_dot = null;
        target.system_message_red_line = null;
        target.interactiveMessageLayout = null;
        target.interactiveMessageTV = null;
        target.interactive_message_red_dot = null;
        target.interactive_red_line = null;
        target.messageCentetViewPager = null;
    }
}
