// Stand-in for the Aliyun player SDK's AliPlayerFactory (native player, not available here): a plain stand-in that makes players keeping state on the main looper.
package com.aliyun.player;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AliPlayerFactory {

    private static final Map<String, Long> mediaDurations = new HashMap<>();

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayerImpl(context);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    /**
     * Length in ms of the media a vid or url stands for (nothing is fetched here). Unset: a vid
     * plays 5 minutes, a url has no end (a live stream).
     */
    public static void setMediaDuration(String vidOrUri, long durationMs) {
        synchronized (mediaDurations) {
            mediaDurations.put(vidOrUri, durationMs);
        }
    }

    static Long getMediaDuration(String vidOrUri) {
        synchronized (mediaDurations) {
            return mediaDurations.get(vidOrUri);
        }
    }
}
