/*
 * Converts JSON text to an object with one shared Gson, and parse does the same as fromJson.
 */
package com.mj.payment.channel;

import com.google.gson.Gson;

/**
 * JSON 转对象（按字段名）
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }
}
