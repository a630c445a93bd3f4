/*
 * Measures, formats and clears the Glide image disk cache. getImageCacheDir points at Glide's
 * photo cache folder, getDirectorySize walks a folder recursively into a byte count, and
 * formatSize turns that count into a readable string. clearCache wipes the cache on a worker
 * thread and reports the result back through a Handler message.
 */
package com.rallevel.knowledge.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存工具类
 */
public class CacheUtils {

    public static File getImageCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context.getApplicationContext());
    }

    /*
     * 文件夹大小
     */
    public static double getDirectorySize(File file) {
        double size = 0;
        if (file == null) {
            return 0;
        }
        // A null path or a plain file counts as 0, so only directory trees are summed; for
        // example, a folder holding files of 100 and 200 bytes yields 300.
        if (!file.isDirectory()) {
            return 0;
        }
        File[] fl = file.listFiles();
        for (File value : fl) {
            if (value.isFile()) {
                size = size + value.length();
            } else if (value.isDirectory()) {
                // Adds the subfolder entry's own length before recursing into its contents.
                size = size + value.length();
                size = size + getDirectorySize(value);
            }
        }

        return size;
    }


    /*
     * 文件大小转换
     */
    public static String formatSize(double size) {
        // Picks the largest unit whose quotient is at least 1 and prints two decimals; for
        // example, 1536 gives 1536/1024 = 1.5, printed as 1.50KB, while 512 falls to the last
        // branch as 512.0B.
        DecimalFormat df = new DecimalFormat("#.00");
        double value;
        //GB
        if ((value = size / (1024 * 1024 * 1024)) >= 1) {
            return df.format(value) + "GB";
        } else if ((value = size / (1024 * 1024)) >= 1) {
            return df.format(value) + "MB";
        } else if ((value = size / 1024) >= 1) {
            return df.format(value) + "KB";
        } else {
            return size + "B";
        }
    }


    /*
     * 清除应用缓存 (子线程处理)
     */
    public static void clearCache(final Activity context, final Handler handler) {
        try {
            // Glide's clearDiskCache must not run on the main thread, hence the new thread. The
            // handler then receives what 0 with obj true once clearing ends, or what 9999 with obj
            // false if starting the thread throws.
            new Thread(() -> doClearCache(context, handler)).start();
        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = 9999;
            message.obj = false;
            handler.sendMessage(message);
        }
    }


    private static void doClearCache(final Activity context, final Handler handler) {
        Glide.get(context).clearDiskCache();
        Message message = Message.obtain();
        message.what = 0;
        message.obj = true;
        handler.sendMessage(message);
    }
}
