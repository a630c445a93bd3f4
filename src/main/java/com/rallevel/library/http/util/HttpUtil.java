/*
 * Closes the shared client's idle pooled connections so that later requests open fresh ones.
 */
package com.rallevel.library.http.util;

import com.rallevel.library.http.OkGo;

/**
 * 网络工具
 */
public class HttpUtil {

    //重新加载前丢弃已有的连接，下次请求重新建立连接
    public static void reset() {
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
    }
}
