/*
 * One instance is shared through OkGo: it is stored by setInterceptor and returned by
 * getInterceptor.
 */
package com.rallevel.library.http.adapter;

import com.rallevel.library.http.request.base.Request;

/**
 * 每个请求发出前调用intercept，请求失败时调用onError
 */
public interface RequestInterceptor {

    void intercept(Request<?, ?> request);

    void onError(Throwable error);
}
