/*
 * Runs one apk download per start and reports it in the notification, on the update button the
 * DownloadManager singleton holds, and in a toast. onStartCommand reads the url, file name, icon,
 * path and downloader from that manager. If the apk file already exists, it hands that file to the
 * installer and stops. Otherwise it starts the downloader with an ApkDownloadListener, whose
 * callbacks arrive off the main thread. The manager's downloading flag is set before the download
 * starts and cleared by the success, failure and cancel callbacks; while it is set, further start
 * commands return at once.
 */
package com.rallevel.knowledge.manager.appupdate.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.manager.appupdate.callback.DownloadListener;
import com.rallevel.knowledge.manager.appupdate.callback.Downloader;
import com.rallevel.knowledge.manager.appupdate.util.FileUtils;
import com.rallevel.knowledge.manager.appupdate.util.NotificationHelper;

import java.io.File;

/**
 * 下载安装包的服务：进度显示在通知栏和更新按钮上，下载完成后交给系统安装（FileProvider 授权）
 */
public class DownloadService extends Service {

    /**
     * Main-looper handler for setButtonText and the success callback. Posts run in order, so
     * button texts appear in the order the callbacks produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadManager manager;
    private int smallIcon;
    private String appName;
    /**
     * Last percent shown, so the notification is rebuilt only when the number changes.
     */
    private int lastPercent = -1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        manager = DownloadManager.getInstance();
        if (manager.getContext() == null || manager.isDownloading()) {
            // Started again by the retry notification after the app was gone, or a download already runs.
            if (!manager.isDownloading()) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // A value of -1 from the manager means no icon was configured, so the launcher icon is
        // used.
        smallIcon = manager.getSmallIcon() != -1 ? manager.getSmallIcon() : R.mipmap.ic_launcher;
        appName = AppUtils.getAppName();
        // Tries the configured download path first, then the external cache dir, then the internal
        // cache dir. getExternalCacheDir returns null when shared storage is unavailable, which is
        // why the last fallback is needed.
        String path = manager.getDownloadPath() != null ? manager.getDownloadPath() : getExternalCacheDir() != null
                ? getExternalCacheDir().getAbsolutePath() : getCacheDir().getAbsolutePath();

        // An apk written by an earlier download of the same version is complete (it is renamed into
        // place only at the end), so it goes to the installer straight away.
        if (FileUtils.fileExists(path, manager.getApkName())) {
            installApk(FileUtils.buildFile(path, manager.getApkName()));
            stopSelf();
            return START_NOT_STICKY;
        }

        // A downloader supplied by the config takes priority. Otherwise DownloadConfig is built
        // with this service and the chosen path.
        Downloader downloader = manager.getConfig().getDownloader();
        if (downloader == null) {
            downloader = new DownloadConfig(this, path);
        }
        // Set before the download begins, so a start command that arrives meanwhile takes the
        // early return above instead of starting a second download.
        manager.setDownloading(true);
        // Reset so the first progress report of this download redraws, even if it equals the
        // percent left over from an earlier run.
        lastPercent = -1;
        downloader.download(manager.getApkUrl(), FileUtils.buildFile(path, manager.getApkName()).getAbsolutePath(), new ApkDownloadListener());
        return START_NOT_STICKY;
    }

    private void installApk(File apk) {
        FileUtils.installApk(this, getPackageName(), apk);
    }

    private void setButtonText(String text) {
        mainHandler.post(() -> {
            TextView button = manager.getUpdateButton();
            if (button != null) {
                button.setText(text);
            }
        });
    }

    /**
     * Called on the download thread; views are touched only through mainHandler.
     */
    private class ApkDownloadListener implements DownloadListener {

        @Override
        public void onStart() {
            NotificationHelper.showNotification(DownloadService.this, smallIcon, appName, "开始下载新版本");
            setButtonText("正在下载");
            mainHandler.post(() -> ToastUtils.showShort("正在后台下载新版本"));
        }

        @Override
        public void onProgress(int progress, int total) {
            // Multiplying by 100L keeps the product in long range. For example, 30,000,000 of
            // 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75, where int math would
            // overflow. A total of 0 or less gives -1, which shows the text without a number.
            int percent = total > 0 ? (int) (progress * 100L / total) : -1;
            if (percent == lastPercent) {
                return;
            }
            lastPercent = percent;
            NotificationHelper.showProgressNotification(DownloadService.this, smallIcon, appName,
                    percent == -1 ? "正在下载新版本" : "正在下载新版本 " + percent + "%", percent, 100);
            setButtonText(percent == -1 ? "正在下载" : "正在下载 " + percent + "%");
        }

        @Override
        public void onSuccess(File file) {
            // Cleared before stopping, so a later start command is handled again instead of being
            // ignored.
            manager.setDownloading(false);
            setButtonText("立即安装");
            // FileProvider is asked for the file's uri on the main thread, not on the download thread
            mainHandler.post(() -> {
                NotificationHelper.showInstallNotification(DownloadService.this, smallIcon, appName, "下载完成，点击安装", getPackageName(), file);
                if (manager.getConfig().getAutoInstall()) {
                    installApk(file);
                }
            });
            // Stopping does not remove the runnable posted above, so it still shows the
            // notification and, when auto-install is on, opens the installer.
            stopSelf();
        }

        @Override
        public void onFailure(Exception e) {
            manager.setDownloading(false);
            // The flag is already cleared, so a start command from this notification can begin a
            // new download.
            NotificationHelper.showRetryNotification(DownloadService.this, smallIcon, appName, "下载失败，点击重试");
            setButtonText("重新下载");
            stopSelf();
        }

        @Override
        public void onCancel() {
            manager.setDownloading(false);
            NotificationHelper.cancelNotification(DownloadService.this);
            setButtonText("立即更新");
            stopSelf();
        }
    }
}
