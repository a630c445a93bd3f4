/*
 * Holds the settings for the in-app update flow: the notification id and channel, the downloader,
 * and flags for the dialog, notifications, installing and logging. Each setter returns this, so
 * callers can chain the setters into one expression. The update code reads these values through
 * the getters; for instance, NotificationHelper reads the notification id and channel from here.
 */
package com.rallevel.knowledge.manager.appupdate.config;

import android.app.NotificationChannel;

import com.rallevel.knowledge.manager.appupdate.callback.Downloader;

/**
 * 下载配置
 */
public class UpdateConfig {

    /**
     * 通知id
     */
    private int notificationId = 1011;

    /**
     * When this is null, NotificationHelper registers its own default channel and uses that
     * channel's id instead.
     */
    private NotificationChannel notificationChannel;
    private Downloader downloader;

    /**
     * 是否显示下载对话框（下载对话框 | 系统通知栏）
     */
    private boolean showDownloadDialog = true;

    /**
     * 是否显示通知
     */
    private boolean showNotification = true;

    /**
     * 下载完毕后是否自动安装
     */
    private boolean autoInstall = true;

    /**
     * 弹出对话框是否可取消
     */
    private boolean cancelable = true;

    /**
     * 是否显示取消按钮
     */
    private boolean showCancelButton = true;

    /**
     * 是否强制更新
     */
    private boolean forceUpdate = false;

    /**
     * 是否打印日志
     */
    private boolean enableLog = false;

    /**
     * Every notification that NotificationHelper posts uses this one id, so each new notice
     * replaces the one before it rather than stacking; the default is 1011.
     */
    public int getNotificationId() {
        return notificationId;
    }

    public UpdateConfig setDownloader(Downloader downloader) {
        this.downloader = downloader;
        return this;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public UpdateConfig setShowDownloadDialog(boolean showDownloadDialog) {
        this.showDownloadDialog = showDownloadDialog;
        return this;
    }

    public boolean getShowDownloadDialog() {
        return showDownloadDialog;
    }

    public UpdateConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public NotificationChannel getNotificationChannel() {
        return notificationChannel;
    }

    public UpdateConfig setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public boolean getAutoInstall() {
        return autoInstall;
    }

    public UpdateConfig setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
        return this;
    }

    public boolean getShowCancelButton() {
        return showCancelButton;
    }

    public UpdateConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    /**
     * 下载完毕后跳到安装页面，即自动安装
     */
    public UpdateConfig setJumpInstallPage(boolean jumpInstallPage) {
        // Writes the same field as setAutoInstall, so whichever of the two is called last decides
        // what getAutoInstall returns.
        this.autoInstall = jumpInstallPage;
        return this;
    }

    public UpdateConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public UpdateConfig setForcedUpgrade(boolean forcedUpgrade) {
        this.forceUpdate = forcedUpgrade;
        return this;
    }
}
