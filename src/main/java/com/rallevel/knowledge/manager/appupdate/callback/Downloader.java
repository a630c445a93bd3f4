package com.rallevel.knowledge.manager.appupdate.callback;

/**
 * 下载请求接口
 */
public interface Downloader {


    /**
     * 发送下载请求
     *
     * @param url          请求链接
     * @param target       目标本地地址（应用目录下的文件路径）
     * @param listener     监听下载状态的接口
     */
    void download(String url, String target, DownloadListener listener);
}
