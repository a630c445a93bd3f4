package com.rallevel.library.http.model;

/**
 * 普通的请求参数，与HttpParams相同
 */
public class RequestParams extends HttpParams {
}
