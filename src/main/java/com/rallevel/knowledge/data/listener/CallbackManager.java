/*
 * Holds one process-wide Listener for open, close and error events. The holder class creates the
 * instance lazily on the first getInstance call. setListener replaces any earlier listener, and
 * getListener returns null until one is set.
 */
package com.rallevel.knowledge.data.listener;

/**
 * @description: 回调状态的处理
 */
public class CallbackManager {

    public interface Listener {
        void onOpen();
        void onClose();
        void onError();
    }

    private Listener listener;


    public Listener getListener() {
        return listener;
    }


    public static CallbackManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static CallbackManager INSTANCE = new CallbackManager();
    }

    public void setListener(Listener listener) {
        if (this.listener != null)
            this.listener = null;

        this.listener = listener;
    }
}
