/*
 * Shows no screen of its own. On creation it asks for storage permission with request code 1008.
 * When the answer comes back, it starts DownloadService if the permission was granted, or opens
 * this app's system settings page if further prompts were suppressed, and then finishes.
 */
package com.rallevel.knowledge.manager.appupdate.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.rallevel.knowledge.manager.AppContext;
import com.rallevel.knowledge.manager.appupdate.download.DownloadService;
import com.rallevel.knowledge.util.PermissionUtils2;

public class PermissionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().addActivity(this);
        // The code 1008 must match the check in onRequestPermissionsResult, or the activity never
        // finishes.
        PermissionUtils2.requestStoragePermission(this, 1008);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1008) {
            // An empty result array means the request was interrupted; nothing starts, but the
            // activity still finishes below.
            if (grantResults.length != 0) {
                // Only the first result is read. On API 23 and up, a denial with no rationale to
                // show is taken as "don't ask again".
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadService();
                } else if (Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //doNotAskAgain
                    openAppSettings(this);
                }
            }
            finish();
        }
    }

    private void startDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);
    }

    /**
     * 打开应用设置界面
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
