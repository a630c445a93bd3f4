/*
 * Holds the settings of one app-wide update download in a static slot and starts DownloadService
 * to act on them. Callers chain setters for context, URL, file name, folder, icon, config and
 * progress button, then call download(). That call checks the required fields and the downloading
 * flag before making this object the shared one. current and setCurrent are package-level, so
 * package code can read or swap the shared instance.
 */
package com.rallevel.knowledge.manager.appupdate.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.rallevel.knowledge.manager.appupdate.config.UpdateConfig;

import java.lang.ref.WeakReference;

/**
 * 下载管理：保存这次更新的地址、文件名、目录和配置，download() 交给 DownloadService 去下载
 */
public class DownloadManager {

    /**
     * The one manager in use; NotificationHelper and DownloadService read the config from it.
     */
    private static DownloadManager manager;

    private Context context;
    /**
     * Both start empty, and download() refuses to run until both are non-empty.
     */
    private String apkUrl = "";
    private String apkName = "";
    private String downloadPath;
    /**
     * Stays -1 until setSmallIcon is called.
     */
    private int smallIcon = -1;
    private UpdateConfig config = new UpdateConfig();
    /**
     * Held weakly so a closed dialog's button can be collected while a download outlives it;
     * getUpdateButton then returns null.
     */
    private WeakReference<TextView> updateButton;
    /**
     * volatile so a write from one thread is seen by download() on another.
     */
    private volatile boolean downloading = false;

    protected DownloadManager() {
    }

    /**
     * Created lazily; if AppUpDateManager.getInstance already stored its subclass, that same
     * object is returned here.
     */
    public static synchronized DownloadManager getInstance() {
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }

    static synchronized DownloadManager current() {
        return manager;
    }

    static synchronized void setCurrent(DownloadManager downloadManager) {
        manager = downloadManager;
    }

    public DownloadManager setContext(Context context) {
        // The application context is kept, so the static instance holds no Activity.
        this.context = context.getApplicationContext();
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /**
     * A null config keeps the defaults.
     */
    public DownloadManager setConfiguration(UpdateConfig config) {
        if (config != null) {
            this.config = config;
        }
        return this;
    }

    /**
     * 下载进度显示在这个按钮上（更新对话框的"立即更新"）
     */
    public DownloadManager setUpdateButton(TextView updateButton) {
        this.updateButton = updateButton == null ? null : new WeakReference<>(updateButton);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public UpdateConfig getConfig() {
        return config;
    }

    public TextView getUpdateButton() {
        return updateButton == null ? null : updateButton.get();
    }

    public boolean isDownloading() {
        return downloading;
    }

    void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Starts nothing while a download runs, or when the context, url or name is missing.
     */
    public void download() {
        if (context == null || TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(apkName)) {
            LogUtils.e("DownloadManager", "context, apkUrl and apkName must be set before download()");
            return;
        }
        // Returns before setCurrent, so a manager built during a running download does not replace
        // the shared one.
        if (downloading) {
            return;
        }
        // Made current before the service starts, so the service reads this object's settings even
        // when several managers were built.
        setCurrent(this);
        context.startService(new Intent(context, DownloadService.class));
    }
}
