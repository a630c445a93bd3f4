/*
 * Contract for turning a raw OkHttp response into a typed result; implementations may throw.
 */
package com.rallevel.library.http.convert;

/**
 * 把okhttp的响应转换为需要的数据类型，在子线程执行
 */
public interface Converter<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;
}
