// Stand-in for the Aliyun player SDK's VcPlayerLog (native player, not available here): a plain stand-in that writes to the Android log.
package com.aliyun.utils;

import android.util.Log;

public class VcPlayerLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
