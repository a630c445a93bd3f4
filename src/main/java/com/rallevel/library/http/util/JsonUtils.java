/*
 * Parses a JSON string into the given class through the shared Gson.
 */
package com.rallevel.library.http.util;

import com.rallevel.library.http.json.GsonUtils;

/**
 * JSON解析
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonUtils.fromJson(json, type);
    }
}
