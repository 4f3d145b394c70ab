/*
 * Maps JSON onto clazz with a new default Gson on each call.
 */
package com.xinbo.utils;

import com.google.gson.Gson;

/**
 * JSON 解析
 */
public class GsonUtils {

    public static <T> T parseJSON(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
