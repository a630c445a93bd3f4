/*
 * Keeps module-wide static state: setup stores the application Context and a new BeautyParams
 * once, and any later setup call returns early because ready is already true.
 */
package com.rallevel.pusher.helper;

import android.content.Context;

import com.rallevel.pusher.model.BeautyParams;

/**
 * 推流模块的初始化：在后台线程调用一次，记下应用的 Context 和美颜的默认参数
 */
public class PusherHelper {

    private static Context appContext;
    /**
     * Volatile so isReady, which takes no lock, sees the value written inside the synchronized
     * setup.
     */
    private static volatile boolean ready = false;
    private static BeautyParams beautyParams;

    public static synchronized void setup(Context context) {
        if (ready) {
            return;
        }
        appContext = context.getApplicationContext();
        beautyParams = new BeautyParams();
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 上一次调好的美颜参数，美颜弹框再打开时沿用
     */
    public static synchronized BeautyParams getBeautyParams() {
        // Creates defaults lazily, so callers get a non-null object even if setup has not run.
        if (beautyParams == null) {
            beautyParams = new BeautyParams();
        }
        return beautyParams;
    }
}
