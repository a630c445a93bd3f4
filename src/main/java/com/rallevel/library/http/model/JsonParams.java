/*
 * Wraps a JSONObject for parameters sent as JSON. Null values are stored as JSON null so the key
 * survives, a JSONException such as one for a non-finite number becomes IllegalArgumentException,
 * and toJson exposes the live object.
 */
package com.rallevel.library.http.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以JSON形式提交的请求参数
 */
public class JsonParams {

    private final JSONObject json = new JSONObject();

    public void put(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
