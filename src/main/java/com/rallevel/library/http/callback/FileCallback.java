/*
 * Saves an OkHttp response body as a file in destFileDir and reports progress while copying.
 * convertResponse picks the folder and name, streams the body into a sibling .tmp file, and
 * renames it into place only after a full copy, so a failed transfer leaves no partial file under
 * the final name. The same Progress object is updated and passed to onProgress, at most once per
 * REFRESH_TIME milliseconds during the copy and once more at the end.
 */
package com.rallevel.library.http.callback;

import android.text.TextUtils;

import com.rallevel.library.http.exception.StorageException;
import com.rallevel.library.http.model.Progress;
import com.rallevel.library.http.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 把响应写入指定目录下的指定文件，写入过程中回调进度
 */
public abstract class FileCallback implements Callback<File> {

    //进度回调的最小间隔
    private static final long REFRESH_TIME = 300;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        if (TextUtils.isEmpty(destFileDir)) {
            throw new StorageException("no folder to save the file");
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new StorageException("cannot create folder " + destFileDir);
        }
        String url = response.request().url().toString();
        String fileName = destFileName;
        if (TextUtils.isEmpty(fileName)) {
            // Falls back to the URL's last path segment, which is empty for a path ending in a
            // slash; that case takes the timestamp name below.
            fileName = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "download_" + System.currentTimeMillis();
        }
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IllegalStateException("response body is null");
        }

        Progress progress = new Progress();
        progress.url = url;
        progress.fileName = fileName;
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = body.contentLength();

        byte[] buffer = new byte[8192];
        // Starting at 0 makes the first chunk always report.
        long lastRefresh = 0;
        File tmp = new File(dir, fileName + ".tmp");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                long now = System.currentTimeMillis();
                if (now - lastRefresh >= REFRESH_TIME) {
                    lastRefresh = now;
                    onProgress(updateFraction(progress));
                }
            }
            out.flush();
        } catch (Throwable e) {
            tmp.delete();
            throw e;
        }
        // An existing target that cannot be deleted fails before any rename; otherwise the .tmp
        // file is renamed onto the target name.
        if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
            tmp.delete();
            throw new StorageException("cannot write " + file.getAbsolutePath());
        }
        // An unknown length (-1) is replaced by the bytes written, so a non-empty download ends at
        // fraction 1.
        if (progress.totalSize < 0) {
            progress.totalSize = progress.currentSize;
        }
        onProgress(updateFraction(progress));
        return file;
    }

    private static Progress updateFraction(Progress progress) {
        // Example: 2048 of 8192 bytes gives 0.25; an unknown or zero total leaves 0 rather than
        // dividing.
        progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
        return progress;
    }

    @Override
    public abstract void onSuccess(Response<File> response);

    @Override
    public void onError(Response<File> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }

    @Override
    public void onProgress(Progress progress) {
    }
}
