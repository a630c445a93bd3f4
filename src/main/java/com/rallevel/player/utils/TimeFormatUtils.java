/*
 * Formats milliseconds as mm:ss, or as HH:mm:ss from one hour up, with negatives clamped to zero:
 * 90,500 ms gives 01:30.
 */
package com.rallevel.player.utils;

import java.util.Locale;

/**
 * 播放时间格式化
 */
public class TimeFormatUtils {

    /**
     * 毫秒转成 mm:ss，满一小时为 HH:mm:ss
     */
    public static String format(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }
}
