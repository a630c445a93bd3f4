/*
 * Keeps plain and file parameters in insertion-ordered maps; a repeated key replaces its value,
 * null keys are dropped, and a null file is ignored. A literal null value selects the File
 * overload and is therefore discarded.
 */
package com.rallevel.library.http.model;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 请求参数：普通参数和上传的文件分开存放
 */
public class HttpParams {

    public final LinkedHashMap<String, Object> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, Object value) {
        if (key != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParamsMap.put(key, file);
        }
    }
}
