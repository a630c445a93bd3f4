/*
 * Result holder built only through its factories: success sets the body and error sets the
 * exception. A successful body may itself be null, so getException is the way to tell the two
 * apart.
 */
package com.rallevel.library.http.model;

/**
 * 请求结果：成功时带数据，失败时带异常
 */
public class Response<T> {

    private T body;
    private Throwable exception;

    public static <T> Response<T> success(T body) {
        Response<T> response = new Response<>();
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
