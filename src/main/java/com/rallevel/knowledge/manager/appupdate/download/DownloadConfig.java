/*
 * Downloads a file with the app's HttpClient on a new thread for each call and reports start,
 * progress, success, cancel or failure to a DownloadListener. Cancel sets one shared volatile
 * flag; the next progress callback throws, and onError then reports a cancel instead of a failure.
 */
package com.rallevel.knowledge.manager.appupdate.download;

import android.content.Context;
import android.text.TextUtils;

import com.rallevel.knowledge.manager.appupdate.callback.DownloadListener;
import com.rallevel.knowledge.manager.appupdate.callback.Downloader;
import com.rallevel.library.http.HttpClient;
import com.rallevel.library.http.callback.FileCallback;
import com.rallevel.library.http.model.Progress;
import com.rallevel.library.http.model.Response;

import java.io.File;

/**
 * 通过应用的网络层下载安装包；下载在自己的线程里进行，cancel 后在下一次进度回调时停止
 */
public class DownloadConfig implements Downloader {

    private final Context context;
    private final String downloadDir;
    /**
     * volatile because cancel runs on a different thread from the download thread that reads the
     * flag.
     */
    private volatile boolean canceled = false;

    public DownloadConfig(Context context, String downloadDir) {
        // The application context is kept, so a screen passed in is not held by the download.
        this.context = context.getApplicationContext();
        this.downloadDir = downloadDir;
    }

    /**
     * target 可以是完整路径，也可以只是文件名（此时存到构造时给的目录）
     */
    @Override
    public void download(String url, String target, DownloadListener listener) {
        // Reset at each start, so an earlier cancel does not stop a new download; since the flag
        // is shared, cancel affects whichever download is running.
        canceled = false;
        File targetFile = new File(target);
        String dir = targetFile.getParent();
        // A bare name such as app.apk has no parent, so it goes to downloadDir, or to the cache
        // directory when that is empty too.
        if (TextUtils.isEmpty(dir)) {
            dir = !TextUtils.isEmpty(downloadDir) ? downloadDir : context.getCacheDir().getAbsolutePath();
        }
        final String destDir = dir;
        final String destName = targetFile.getName();
        Thread thread = new Thread(() -> {
            listener.onStart();
            HttpClient.<File>get(url).execute(new FileCallback(destDir, destName) {
                @Override
                public void onSuccess(Response<File> response) {
                    listener.onSuccess(response.body());
                }

                @Override
                public void onError(Response<File> response) {
                    // The cancel flag is checked here because the exception thrown in onProgress
                    // ends up in this callback.
                    super.onError(response);
                    if (canceled) {
                        listener.onCancel();
                    } else {
                        Throwable e = response.getException();
                        // A Throwable that is not an Exception, such as an Error, is wrapped, so
                        // the listener always gets an Exception.
                        listener.onFailure(e instanceof Exception ? (Exception) e : new Exception(e));
                    }
                }

                @Override
                public void onProgress(Progress progress) {
                    // Throwing here ends the copy loop; FileCallback removes the partial file.
                    if (canceled) {
                        throw new IllegalStateException("download canceled");
                    }
                    // Both sizes are narrowed from long to int before they reach the listener.
                    listener.onProgress((int) progress.currentSize, (int) progress.totalSize);
                }
            });
        }, "apk-download");
        thread.start();
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
