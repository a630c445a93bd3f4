/*
 * Provides two unrelated helpers: a collection check that treats null the same as empty, and a
 * lookup of this app's own versionCode from its package info.
 */
package com.rallevel.knowledge.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collection;

public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 当前应用的版本号，读取失败返回 -1
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
