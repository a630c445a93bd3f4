package com.rallevel.library.base.fragment;

import com.rallevel.library.event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Holds BaseFragment's event hook in Java: the screens override it in Kotlin with MessageEvent
 * as well as MessageEvent?, which only a Java declaration accepts.
 */
public abstract class EventFragment extends SupportFragment {

    /**
     * With no threadMode, events arrive on the posting thread, unlike BaseActivity's MAIN.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {

    }
}
