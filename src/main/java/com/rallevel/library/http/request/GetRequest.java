/*
 * Builds a GET call: each non-null plain parameter is appended as an encoded query parameter after
 * any query already in the URL, and the stored headers are applied. File parameters and JSON
 * parameters do not reach this request.
 */
package com.rallevel.library.http.request;

import com.rallevel.library.http.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * GET请求：参数拼在地址后面
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        HttpUrl.Builder urlBuilder = httpUrl().newBuilder();
        for (Map.Entry<String, Object> entry : params.urlParamsMap.entrySet()) {
            if (entry.getValue() != null) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder.get().build();
    }
}
