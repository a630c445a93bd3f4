/*
 * T is the request's response type, and R is the form the caller gets back.
 */
package com.rallevel.library.http.adapter;

import com.rallevel.library.http.request.base.Request;

/**
 * 把请求转换为其他的调用形式，例如Observable
 */
public interface CallAdapter<T, R> {

    R adapt(Request<T, ?> request);
}
