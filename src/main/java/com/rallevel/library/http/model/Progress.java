/*
 * Mutable record of a download's file location and byte counts.
 */
package com.rallevel.library.http.model;

/**
 * 下载进度
 */
public class Progress {

    public String url;
    public String fileName;
    public String filePath;
    //总大小，未知时为-1
    public long totalSize = -1;
    public long currentSize;
    //0~1，总大小未知时为0
    public float fraction;
}
