/*
 * Keeps a single shared toast: each call cancels the one still held and shows the new message
 * through the application context.
 */
package com.rallevel.player.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 播放器的提示
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
