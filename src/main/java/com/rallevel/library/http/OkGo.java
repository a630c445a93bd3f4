/*
 * A lazily created singleton holding shared request settings: the application, the OkHttpClient,
 * the interceptor and the retry count. Setters return the instance so calls can be chained after
 * getInstance(). post only builds a request and touches none of these settings.
 */
package com.rallevel.library.http;

import android.app.Application;

import com.rallevel.library.http.adapter.RequestInterceptor;
import com.rallevel.library.http.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口：全局的OkHttpClient、请求拦截器和重试次数
 */
public class OkGo {

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile OkGo instance;

    private Application context;
    private OkHttpClient okHttpClient;
    private RequestInterceptor interceptor;
    private int retryCount;

    private OkGo() {
    }

    public static OkGo getInstance() {
        if (instance == null) {
            synchronized (OkGo.class) {
                if (instance == null) {
                    instance = new OkGo();
                }
            }
        }
        return instance;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /**
     * Synchronized so two first callers cannot each create a client. With no client set, one
     * default client is made on first use and reused after that.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public OkGo setInterceptor(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public RequestInterceptor getInterceptor() {
        return interceptor;
    }

    //超时或连接失败时的重试次数
    public OkGo retryCount(int retryCount) {
        // Zero is allowed and means no retries; a negative count throws at once.
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must >= 0");
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
