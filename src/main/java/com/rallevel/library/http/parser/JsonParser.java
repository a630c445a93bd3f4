/*
 * Parses a JSON string into the given class with the shared Gson.
 */
package com.rallevel.library.http.parser;

import com.rallevel.library.http.json.GsonUtils;

/**
 * JSON解析
 */
public class JsonParser {

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonUtils.fromJson(json, type);
    }
}
