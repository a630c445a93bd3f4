/*
 * Runtime-permission helpers for storage writes and phone calls. Neither method waits for the
 * user's answer: the result arrives in the activity's onRequestPermissionsResult, and the caller
 * has to act on it there.
 */
package com.rallevel.knowledge.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils2 {

    /**
     * 申请存储权限，结果回到 activity 的 onRequestPermissionsResult
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * 有拨号权限时直接呼叫，否则先申请权限
     */
    @SuppressLint("MissingPermission")
    public static void callPhone(Activity activity, String phone) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        } else {
            // Asks with the fixed request code 1009 and places no call. After the permission is
            // granted, callPhone has to be called again to dial.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1009);
        }
    }
}
