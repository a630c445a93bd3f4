/*
 * Posts and removes the download notifications for the update flow: a plain status, a progress
 * bar, a tap-to-install entry and a tap-to-retry entry. Every notice is built by
 * buildBaseNotification and posted under the single notification id from the DownloadManager
 * config, so each posting call replaces whatever was shown before. On Android O and later a notice
 * needs a registered channel. createChannel registers the configured channel or a default one, and
 * getChannelId returns that same channel's id. Only showNotification and showRetryNotification
 * register the channel, so one of them should run before showProgressNotification or
 * showInstallNotification.
 */
package com.rallevel.knowledge.manager.appupdate.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.rallevel.knowledge.manager.appupdate.download.DownloadManager;
import com.rallevel.knowledge.manager.appupdate.download.DownloadService;

import java.io.File;

/**
 * 通知工具类
 */
public class NotificationHelper {

    /**
     * 判断是否开启通知
     *
     * @param context 上下文
     * @return true：表示已打开通知；false：表示未打开通知
     */
    public static boolean isNotificationEnabled(Context context) {
        // Reflects the user's app-level notification switch; while it is off, the notify calls
        // here show nothing.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 基本的通知信息
     *
     * @param smallIconId 小图标
     * @param title       title
     * @param summary     内容
     */
    public static void showNotification(Context context, int smallIconId, String title, String summary) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = buildBaseNotification(context, smallIconId, title, summary);

        // Before O there are no channels, so the priority on the builder sets how the notice is
        // shown; from O on, the channel's importance does that instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // Relies on DownloadManager's config being non-null, as do the other notify and cancel
        // calls here.
        notificationManager.notify(DownloadManager.getInstance().getConfig().getNotificationId(), builder.build());

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel(NotificationManager notificationManager) {
        // A null config and a null configured channel both lead to the default channel, which is
        // created silent, with no lights, badge or vibration.
        NotificationChannel channel =
                DownloadManager.getInstance().getConfig() != null ? DownloadManager.getInstance().getConfig().getNotificationChannel() : null;
        if (channel == null) {
            CharSequence channelName = "wuyunxueyuan";
            String channelId = "WuYunXueYuan";
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
        }

        // Registering an existing channel id again is allowed and keeps the user's settings for
        // that channel, so calling this before a notice does not reset them.
        notificationManager.createNotificationChannel(channel);
    }

    private static NotificationCompat.Builder buildBaseNotification(Context context, int smallIconId, String title, String summary) {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getChannelId();
        }

        // The defaults make an ongoing notice that the user cannot swipe away or clear by tapping.
        // setOnlyAlertOnce plays the sound only on the first post, so repeated progress updates
        // under the same id stay silent.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setContentText(summary)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setOngoing(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String getChannelId() {
        String channelId;
        NotificationChannel notificationChannel = DownloadManager.getInstance().getConfig().getNotificationChannel();
        // Falls back to the same id that createChannel gives its default channel, so the builder
        // and the registered channel agree.
        if (notificationChannel == null) {
            channelId = "WuYunXueYuan";
        } else {
            channelId = notificationChannel.getId();
            if (TextUtils.isEmpty(channelId)) {
                channelId = "WuYunXueYuan";
            }
        }
        return channelId;
    }


    /**
     * 通知栏显示下载进度
     *
     * @param smallIconRes smallIcon
     * @param title        app_name
     * @param download     正在下载...
     * @param current      当前下载进度（为 -1 时，显示无限循环的进度条）
     * @param max          下载进度最大值
     */
    public static void showProgressNotification(Context context, int smallIconRes, String title, String download, int current, int max) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = buildBaseNotification(context, smallIconRes, title, download)
                .setProgress(max, current, current == -1);

        notificationManager.notify(DownloadManager.getInstance().getConfig().getNotificationId(), builder.build());
    }


    /**
     * 显示安装通知
     *
     * @param smallIconRes 图标
     * @param title        应用名
     * @param message      点击安装
     */
    public static void showInstallNotification(Context context, int smallIconRes, String title, String message, String authority, File apkFile) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 取消前一通知
        notificationManager.cancel(DownloadManager.getInstance().getConfig().getNotificationId());

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Uri uri;
        // Uses the same URI choice as FileUtils.installApk: a content URI with a read grant from
        // Android N on, and a file URI before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数2:清单文件中provider节点里面的authorities ; 参数3:共享的文件，即apk文件
            uri = FileProvider.getUriForFile(context, authority + ".FileProvider", apkFile);
            //对目标应用临时授权该Uri所代表的文件
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            uri = Uri.fromFile(apkFile);
        }

        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so tapping
        // opens the installer for this apkFile rather than a stale URI.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, installIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = buildBaseNotification(context, smallIconRes, title, message).setContentIntent(contentIntent).build();

        // Set after build, this flag overrides the base builder's setAutoCancel(false), so tapping
        // the notice removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(DownloadManager.getInstance().getConfig().getNotificationId(), notification);
    }

    /**
     * 取消通知
     *
     * @param context 上下文
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(DownloadManager.getInstance().getConfig().getNotificationId());
    }

    /**
     * 通知栏显示下载失败
     *
     * @param title        app_name
     * @param download     提示下载失败信息
     */
    public static void showRetryNotification(Context context, int smallIconRes, String title, String download) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        // Tapping the notice sends a start request to DownloadService.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, DownloadService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Overrides the base settings so the failure notice can be swiped away and clears itself
        // when tapped.
        NotificationCompat.Builder builder = buildBaseNotification(context, smallIconRes, title, download)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setOnlyAlertOnce(true);

        notificationManager.notify(DownloadManager.getInstance().getConfig().getNotificationId(), builder.build());
    }
}
