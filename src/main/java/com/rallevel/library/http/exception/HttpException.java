/*
 * Unchecked error that keeps an unsuccessful reply's status code, with a message such as HTTP 404
 * Not Found.
 */
package com.rallevel.library.http.exception;

/**
 * 服务器返回非2xx的状态码
 */
public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(okhttp3.Response response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
    }

    public int code() {
        return code;
    }
}
