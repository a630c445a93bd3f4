/*
 * Extends Converter, so every callback must also implement Converter's methods for T. Success and
 * error both receive a Response of that type, and progress arrives through onProgress.
 */
package com.rallevel.library.http.callback;

import com.rallevel.library.http.convert.Converter;
import com.rallevel.library.http.model.Progress;
import com.rallevel.library.http.model.Response;

/**
 * Request.execute(callback)的回调，与请求在同一线程
 */
public interface Callback<T> extends Converter<T> {

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onProgress(Progress progress);
}
