/*
 * Builds, checks and deletes files under a directory, and launches the system installer for a
 * downloaded APK. installApk picks the URI form that the running Android version accepts, starts
 * the install screen and then clears the download notification through NotificationHelper.
 */
package com.rallevel.knowledge.manager.appupdate.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * 文件工具类
 */
public final class FileUtils {

    /**
     * 返回一个随机访问文件
     *
     * @param path     路径
     * @return 一个随机访问文件
     */
    public static RandomAccessFile openRandomAccessFile(String path, String fileName) {
        // Mode rwd writes each change to the file content straight to storage. The method returns
        // null when the file cannot be opened or created, so callers must check the result.
        try {
            return new RandomAccessFile(buildFile(path, fileName), "rwd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File buildFile(String path, String fileName) {
        return new File(path, fileName);
    }

    public static boolean fileExists(String path, String fileName) {
        return new File(path, fileName).exists();
    }

    public static boolean deleteFile(String path, String fileName) {
        return new File(path, fileName).delete();
    }


    /**
     * 安装apk
     */
    public static void installApk(Context context, String authority, File apkFile) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数2:清单文件中provider节点里面的authorities ; 参数3:共享的文件，即apk文件
            uri = FileProvider.getUriForFile(context, authority + ".FileProvider", apkFile);
            //对目标应用临时授权该Uri所代表的文件
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            uri = Uri.fromFile(apkFile);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(installIntent);
        //Do not show open notification
        NotificationHelper.cancelNotification(context);
    }

}
