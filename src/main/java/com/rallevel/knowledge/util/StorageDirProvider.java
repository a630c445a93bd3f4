/*
 * A lazily created singleton that resolves a named folder. The folder is on external storage when
 * it is mounted, otherwise under the StoragePaths data path. It creates the folder if absent and
 * returns its absolute path.
 */
package com.rallevel.knowledge.util;

import android.content.Context;
import android.os.Environment;

import com.rallevel.knowledge.data.config.StoragePaths;

import java.io.File;

public class StorageDirProvider {
    private volatile static StorageDirProvider instance;

    public static StorageDirProvider getInstance() {
        // Double-checked locking; the volatile field stops other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (StorageDirProvider.class) {
                if (instance == null) {
                    instance = new StorageDirProvider();
                }
            }
        }
        return instance;
    }

    public String getDirectory(Context context, String folderName) {
        File file;
        String dirStr;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //有SD卡则存到SD卡
            dirStr = StoragePaths.externalPath + folderName;
            file = new File(dirStr);
        } else if (Environment.getDataDirectory().getAbsolutePath() != null) {
            dirStr = StoragePaths.dataPath + folderName;
            file = new File(dirStr);
        } else {
            //否则存到内部存储
            file = context.getCacheDir();
        }

        // The folder itself and any missing parents are made. The path is returned whether or not
        // it exists afterward.
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }
}
