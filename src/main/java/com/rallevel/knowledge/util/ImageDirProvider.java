/*
 * A lazily created singleton that maps an image name to a File under an "Img/" folder. The folder
 * sits on external storage when it is mounted, otherwise under the StoragePaths data path. The
 * folder that will hold the file is created.
 */
package com.rallevel.knowledge.util;

import android.content.Context;
import android.os.Environment;

import com.rallevel.knowledge.data.config.StoragePaths;

import java.io.File;

public class ImageDirProvider {
    private volatile static ImageDirProvider instance;

    public static ImageDirProvider getInstance() {
        if (instance == null) {
            synchronized (ImageDirProvider.class) {
                if (instance == null) {
                    instance = new ImageDirProvider();
                }
            }
        }
        return instance;
    }

    public File getImageFile(Context context, String imgName) {
        File file;
        String dirStr;

        // Paths are joined by plain concatenation, so the StoragePaths values need a trailing
        // separator.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //有SD卡则存到SD卡
            dirStr = StoragePaths.externalPath + "Img/" + imgName;
            file = new File(dirStr);
        } else if (Environment.getDataDirectory().getAbsolutePath() != null) {
            dirStr = StoragePaths.dataPath + "Img/" + imgName;
            file = new File(dirStr);
        } else {
            //否则存到内部存储
            file = context.getCacheDir();
        }

        // Only the parent directories are made; the caller writes the file itself. In the cache
        // fallback, the returned File is that directory, not a file named imgName.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        return file;
    }
}
