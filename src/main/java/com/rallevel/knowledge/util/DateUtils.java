/*
 * Turns millisecond timestamps and durations into display strings. Each call makes its own
 * formatter, so no state is shared between threads. On an exception a method returns its pattern
 * text instead of a date.
 */
package com.rallevel.knowledge.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String formatDateTime(long dateTime) {
        try {
            // Uses the device's default locale and time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(dateTime));
        }catch (Exception e) {
            return "yyyy-MM-dd HH:mm";
        }
    }

    public static String formatDateTimeDots(long dateTime) {
        try {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(dateTime));
        }catch (Exception e) {
            return "yyyy.MM.dd HH:mm";
        }
    }

    /** 按中文日期格式 */
    public static String formatChineseDate(long dateTime) {
        try {
            // Single M and d drop leading zeros, so March 5 gives 3月5日; the fallback text below
            // uses MM and dd.
            return new SimpleDateFormat("yyyy年M月d日").format(new Date(dateTime));
        }catch (Exception e) {
            return "yyyy年MM月dd日";
        }
    }

    /** 日期的短模式，yy.MM.dd */
    public static String formatShortDate (Date date) {
        try {
            return new SimpleDateFormat("yy.MM.dd").format(date);
        } catch (Exception e) {
            return "yy.MM.dd";
        }
    }

    /** 毫秒时长转时分秒，00:00:00 */
    public static String formatDuration(long duration){
        long second = duration / 1000L;
        // Zero, negative or sub-second input gives "00:00".
        if (second <= 0){
            return "00:00";
        }
        // 3725000 ms is 3725 s, giving hour 1, minute 2, second 5, so "01:02:05". 65000 ms gives
        // "01:05" and 9000 ms gives "00:09".
        long hour = second / 60 / 60;
        long minute = ( second / 60 ) % 60;
        second = second % 60;
        // Hours are padded only below 10 and never wrap, so 100 hours prints "100:00:00".
        if (hour > 0) {
            return (hour >= 10 ? hour + "" : "0" + hour) + ":" + (minute >= 10 ? minute + "" : "0" + minute) + ":" + (second >= 10 ? second + "" : "0" + second);
        } else if (minute > 0){
            return (minute >= 10? minute + "" : "0" + minute) + ":" + (second >= 10? second + "" : "0" + second);
        } else {
            return "00:" + (second >= 10? second + "" : "0" + second);
        }
    }
}
