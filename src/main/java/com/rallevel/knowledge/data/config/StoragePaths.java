package com.rallevel.knowledge.data.config;

import android.os.Environment;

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
    public static final String dataPath = Environment.getDataDirectory().getAbsolutePath() + "/WUKnowledge/";
}
