package com.rallevel.library.base.activity;

import com.rallevel.library.event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Holds BaseActivity's event hook in Java: the screens override it in Kotlin with MessageEvent
 * as well as MessageEvent?, which only a Java declaration accepts.
 */
public abstract class EventActivity extends SupportActivity {

    /**
     * Events are delivered on the main thread. Subclasses override this to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }
}
