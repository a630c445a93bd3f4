/*
 * Holds the shared state of a request (URL, base URL, headers, form and file parameters, JSON
 * parameters and converter) behind fluent setters typed by R, so subclass calls chain. Subclasses
 * turn that state into an OkHttp request in generateRequest. execute runs the OkGo interceptor
 * once, builds the request, sends it with retries on IOException and rejects non-2xx replies;
 * execute(Callback) and adapters such as ObservableBody build on it.
 */
package com.rallevel.library.http.request.base;

import com.rallevel.library.http.OkGo;
import com.rallevel.library.http.adapter.CallAdapter;
import com.rallevel.library.http.adapter.RequestInterceptor;
import com.rallevel.library.http.callback.Callback;
import com.rallevel.library.http.convert.Converter;
import com.rallevel.library.http.exception.HttpException;
import com.rallevel.library.http.model.HttpParams;
import com.rallevel.library.http.model.JsonParams;
import com.rallevel.library.http.model.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 请求的公共部分：地址、请求头、参数、转换器；发出前先经过OkGo设置的拦截器
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected String url;
    protected String baseUrl;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final HttpParams params = new HttpParams();
    protected JsonParams jsonParams;
    protected Converter<T> converter;
    /**
     * Set before the interceptor runs, so a repeated execute on the same request does not apply it
     * twice.
     */
    private boolean intercepted;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    //url不是完整地址时，相对于baseUrl
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A repeated key replaces the earlier value while keeping its original position in the map.
     */
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    /**
     * Merges into the existing maps rather than replacing them, so later calls override earlier
     * values for the same keys.
     */
    public R params(HttpParams httpParams) {
        if (httpParams != null) {
            params.urlParamsMap.putAll(httpParams.urlParamsMap);
            params.fileParamsMap.putAll(httpParams.fileParamsMap);
        }
        return (R) this;
    }

    public R params(JsonParams json) {
        jsonParams = json;
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    /**
     * 全部普通参数的JSON形式：params(JsonParams)给的参数加上params(HttpParams)给的参数，都没有时为null
     */
    public JsonParams getJsonParams() {
        // Without plain parameters, the stored object itself is returned, possibly null. Otherwise
        // a fresh merge is built in which plain parameters win on duplicate keys: JSON {a:1,b:2}
        // with params b=3 gives {a:1,b:3}.
        if (params.urlParamsMap.isEmpty()) {
            return jsonParams;
        }
        JsonParams json = new JsonParams();
        if (jsonParams != null) {
            Iterator<String> keys = jsonParams.toJson().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, jsonParams.toJson().opt(key));
            }
        }
        for (Map.Entry<String, Object> entry : params.urlParamsMap.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    protected HttpUrl httpUrl() {
        // An absolute url is used as is; otherwise it is resolved against baseUrl, so a base path
        // ending in /api/ with url user/1 gives /api/user/1 on that host. A null url, or one that
        // still does not resolve, throws.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null && url != null && baseUrl != null && HttpUrl.parse(baseUrl) != null) {
            httpUrl = HttpUrl.parse(baseUrl).resolve(url);
        }
        if (httpUrl == null) {
            throw new IllegalArgumentException("url is invalid: " + url);
        }
        return httpUrl;
    }

    protected abstract okhttp3.Request generateRequest();

    /**
     * 同步执行：先经过拦截器(每个请求只一次)，连接失败时按OkGo的retryCount重试，非2xx抛HttpException
     */
    public okhttp3.Response execute() throws IOException {
        RequestInterceptor interceptor = OkGo.getInstance().getInterceptor();
        if (interceptor != null && !intercepted) {
            intercepted = true;
            // Runs before generateRequest, so anything the interceptor changes on this request
            // reaches the built call.
            interceptor.intercept(this);
        }
        okhttp3.Request request = generateRequest();
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        okhttp3.Response response;
        int retry = 0;
        while (true) {
            try {
                response = client.newCall(request).execute();
                break;
            } catch (IOException e) {
                // With a retry count of 2, the third IOException is thrown, giving at most three
                // attempts; zero or a negative count means a single attempt.
                if (retry++ >= OkGo.getInstance().getRetryCount()) throw e;
            }
        }
        if (!response.isSuccessful()) {
            // The caller never receives this response, so its body is closed here.
            response.close();
            throw new HttpException(response);
        }
        return response;
    }

    //同步执行并把结果交给callback
    public void execute(Callback<T> callback) {
        // Failures from sending, from the status check or from convertResponse all end in onError.
        // The response is closed once conversion returns, so the callback must read everything it
        // needs first. onSuccess runs outside the try, so an exception it throws reaches the
        // caller.
        T body;
        try {
            okhttp3.Response response = execute();
            try {
                body = callback.convertResponse(response);
            } finally {
                response.close();
            }
        } catch (Throwable e) {
            callback.onError(Response.<T>error(e));
            return;
        }
        callback.onSuccess(Response.success(body));
    }
}
