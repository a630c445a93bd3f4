// Stand-in for MobSDK (share and sign-in cloud service, not available here): a plain stand-in that keeps the application context.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
