/*
 * Opens the system camera to take a photo that is written to the given file. The result reaches
 * the activity's onActivityResult under the caller's request code.
 */
package com.rallevel.knowledge.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;

public class CameraLauncher {

    /** use camera get image */
    public void startCameraCapture(final File captureFile, int requestCode, Activity activity) {
        // A null file or activity returns silently, and no result follows.
        if (captureFile == null || activity == null) {
            return;
        }

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24 on, a FileProvider content URI is passed and write access is granted so
            // the camera app can store the image. The authority must match a provider the app
            // declares.
            if (Build.VERSION.SDK_INT > 23) {
                Uri imageUri = FileProvider.getUriForFile(activity, "com.rallevel.knowledge.FileProvider", captureFile);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any failure, such as no app handling the intent, is only logged, and no activity
            // result follows.
            LogUtils.i("UseCameraGetImage", new Object[]{e.toString()});
        }
    }
}
