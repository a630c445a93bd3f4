package com.rallevel.knowledge.data.config;

import android.os.Environment;

import com.blankj.utilcode.util.Utils;

/**
 * 存储路径
 */
public class StoragePaths {

    /**
     * sd卡存储路径
     */
    public static final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WUKnowledge/";

    /**
     * Data存储路径
     */
    public static final String dataPath = Utils.getApp().getFilesDir().getAbsolutePath() + "/WUKnowledge/";
}
