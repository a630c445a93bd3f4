/*
 * Starts a GET request for the given URL; T is chosen by the caller.
 */
package com.rallevel.library.http;

import com.rallevel.library.http.request.GetRequest;

/**
 * 直接按完整地址请求，用于文件下载
 */
public class HttpClient {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
