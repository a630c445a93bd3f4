/*
 * Passes streaming JSON to the shared Gson in GsonUtils; the reflective Type lets converters parse
 * generic types such as lists of beans.
 */
package com.rallevel.library.http.convert;

import com.google.gson.stream.JsonReader;
import com.rallevel.library.http.json.GsonUtils;

import java.lang.reflect.Type;

/**
 * 转换响应时使用的JSON解析
 */
public class JsonParser {

    public static <T> T fromJson(JsonReader reader, Type type) {
        return GsonUtils.fromJson(reader, type);
    }

    public static String toJson(Object object) {
        return GsonUtils.toJson(object);
    }
}
