package com.rallevel.knowledge.manager.appupdate.callback;

import java.io.File;

/**
 * 下载监听接口
 */
public interface DownloadListener {

    /**
     * Progress and total are int, so sizes above Integer.MAX_VALUE bytes (about 2 GB) cannot be
     * reported.
     */
    void onStart();

    /**
     * 下载进度监听
     *
     * @param progress 当前下载进度
     * @param total    总长度
     */
    void onProgress(int progress, int total);

    /**
     * 下载成功
     *
     * @param file 下载得到的File
     */
    void onSuccess(File file);


    /**
     * 下载出错
     */
    void onFailure(Exception e);

    /**
     * 下载取消
     */
    void onCancel();
}
