/*
 * Static pass-throughs to GsonUtils for serializing objects and parsing JSON strings into a class.
 */
package com.rallevel.library.http.util;

import com.rallevel.library.http.json.GsonUtils;

/**
 * JSON与对象互转
 */
public class JsonParser {

    public static String toJson(Object object) {
        return GsonUtils.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonUtils.fromJson(json, type);
    }
}
