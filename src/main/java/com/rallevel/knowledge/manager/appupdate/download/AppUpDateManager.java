/*
 * Subclass whose getInstance makes sure the shared static manager is of this type, replacing any
 * plain DownloadManager stored there. Every setter calls the parent and returns this subclass, so
 * a chain of calls keeps the narrower type.
 */
package com.rallevel.knowledge.manager.appupdate.download;

import android.content.Context;
import android.widget.TextView;

import com.rallevel.knowledge.manager.appupdate.config.UpdateConfig;

/**
 * 首页自动检查更新用的下载管理，与 DownloadManager 共用同一个实例，setter 返回本类型以便链式调用
 */
public class AppUpDateManager extends DownloadManager {

    public static synchronized AppUpDateManager getInstance() {
        DownloadManager current = current();
        // A null or plain DownloadManager fails instanceof, so a new instance is made and stored;
        // settings on the replaced manager are not carried over.
        if (!(current instanceof AppUpDateManager)) {
            current = new AppUpDateManager();
            setCurrent(current);
        }
        return (AppUpDateManager) current;
    }

    @Override
    public AppUpDateManager setContext(Context context) {
        super.setContext(context);
        return this;
    }

    @Override
    public AppUpDateManager setApkUrl(String apkUrl) {
        super.setApkUrl(apkUrl);
        return this;
    }

    @Override
    public AppUpDateManager setApkName(String apkName) {
        super.setApkName(apkName);
        return this;
    }

    @Override
    public AppUpDateManager setDownloadPath(String downloadPath) {
        super.setDownloadPath(downloadPath);
        return this;
    }

    @Override
    public AppUpDateManager setSmallIcon(int smallIcon) {
        super.setSmallIcon(smallIcon);
        return this;
    }

    @Override
    public AppUpDateManager setConfiguration(UpdateConfig config) {
        super.setConfiguration(config);
        return this;
    }

    @Override
    public AppUpDateManager setUpdateButton(TextView updateButton) {
        super.setUpdateButton(updateButton);
        return this;
    }

    /**
     * 显示下载进度的按钮，同 setUpdateButton
     */
    public AppUpDateManager setDownloadOption(TextView downloadOption) {
        // Goes through the override above, so the view is held weakly like any update button.
        return setUpdateButton(downloadOption);
    }
}
