/*
 * Holds a single Gson with default settings that the other JSON helpers delegate to; Gson
 * instances are thread-safe, so the shared instance serves concurrent calls.
 */
package com.rallevel.library.http.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * 全局共用的Gson，其他的JsonParser都经过这里
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        return GSON.fromJson(reader, type);
    }
}
