// Stand-in for the Aliyun player SDK's AliPlayerFactory (native player, not available here): a plain stand-in that makes players keeping state on the main looper.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayerImpl(context);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
