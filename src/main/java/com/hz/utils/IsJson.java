/*
 * Reports whether Gson's JsonParser accepts a string, logging the input at error level under a
 * good or bad tag.
 */
package com.hz.utils;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * JSON格式验证
 */
public class IsJson {

    public static boolean isGoodJson(String json) {

        try {
            new JsonParser().parse(json);
            Log.e("good json:",json);
            return true;
        } catch(JsonParseException e)
        {
            Log.e("bad json:",json);
            return false;

        }

    }
}
