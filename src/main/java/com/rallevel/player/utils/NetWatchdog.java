/*
 * Watches connectivity broadcasts and turns changes of the active network type into listener
 * calls. startWatch registers a receiver that keeps the last type seen in lastType, where -2 means
 * nothing seen yet and -1 means disconnected. The first broadcast after each start only records
 * the type, and later broadcasts with an unchanged type call nothing. A drop to no network is
 * reported to both listeners. A return from no network gets both reconnect calls, and a switch
 * between Wi-Fi and mobile gets the matching switch call. Listeners may be set or replaced at any
 * time and are null-checked on every call.
 */
package com.rallevel.player.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 网络变化监听：WIFI 与移动网络之间的切换、断开与重连
 */
public class NetWatchdog {

    /** Context.RECEIVER_NOT_EXPORTED (API 33) */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    private final Context context;
    private NetChangeListener netChangeListener = null;
    private NetConnectedListener netConnectedListener = null;
    private final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private boolean watching = false;
    /** 上一次的网络类型，-1 为未连接 */
    private int lastType = -2;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = getActiveInfo(context);
            // A missing network and a network that is not connected are both recorded as -1.
            int type = info != null && info.isConnected() ? info.getType() : -1;
            int last = lastType;
            lastType = type;
            // 第一次广播只记录当前网络
            if (last == -2 || last == type) {
                return;
            }
            if (type == -1) {
                if (netChangeListener != null) {
                    netChangeListener.onNetDisconnected();
                }
                if (netConnectedListener != null) {
                    netConnectedListener.onNetStateChanged(false);
                }
                return;
            }
            // Coming back from -1 to any type fires both reconnect callbacks. Because last is -1,
            // neither switch call below fires for this broadcast.
            if (last == -1 && netConnectedListener != null) {
                netConnectedListener.onNetStateChanged(true);
                netConnectedListener.onNetConnected();
            }
            if (netChangeListener != null) {
                // Last WIFI and now MOBILE gives onWifiTo4G. Last any other connected type and now
                // WIFI gives on4GToWifi. Every other pair of types calls nothing.
                if (last == ConnectivityManager.TYPE_WIFI && type == ConnectivityManager.TYPE_MOBILE) {
                    netChangeListener.onWifiTo4G();
                } else if (last != -1 && last != ConnectivityManager.TYPE_WIFI && type == ConnectivityManager.TYPE_WIFI) {
                    netChangeListener.on4GToWifi();
                }
            }
        }
    };

    public NetWatchdog(Context context) {
        // The application context is kept, so registering the receiver does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void setNetChangeListener(NetChangeListener listener) {
        this.netChangeListener = listener;
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
        this.netConnectedListener = listener;
    }

    public void startWatch() {
        if (watching) {
            return;
        }
        watching = true;
        // Resetting here makes the sticky broadcast delivered on registering count only as the
        // first reading, not as a change.
        lastType = -2;
        if (Build.VERSION.SDK_INT >= 33) {
            // 系统的网络广播，不对其它应用开放
            context.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (!watching) {
            return;
        }
        watching = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps stopWatch from failing.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 当前是否是移动网络
     */
    public static boolean is4GConnected(Context context) {
        // True only for a connected network of mobile type; Wi-Fi or no network gives false.
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    public interface NetConnectedListener {
        /**
         * @param isReconnect true：重新连上；false：断开
         */
        void onNetStateChanged(boolean isReconnect);

        void onNetConnected();
    }
}
