/*
 * Turns millisecond durations into clock text. Every overload passes through format(long), which
 * clamps negatives to zero and adds an hours field only from one hour up.
 */
package com.rallevel.player.utils;

import java.util.Locale;

/**
 * 时长格式化
 */
public class DurationFormatter {

    /**
     * 毫秒转成 mm:ss，满一小时为 HH:mm:ss
     */
    public static String format(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        // Extra milliseconds are dropped, not rounded: 59,999 ms is 59 s, shown as 00:59, and
        // 3,725,000 ms is 1 h 2 min 5 s, shown as 01:02:05.
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * 章节时长（毫秒）转成 mm:ss 或 HH:mm:ss
     */
    public static String format(int ms) {
        return format((long) ms);
    }

    /**
     * 视频时长（毫秒）转成 mm:ss 或 HH:mm:ss
     */
    public static String formatDuration(long ms) {
        return format(ms);
    }

    /**
     * 进度条、缩略图上的时间
     */
    public static String formatMs(long ms) {
        return format(ms);
    }
}
