/*
 * Holds one lazily created Gson for the whole app; getInstance is synchronized, so concurrent
 * first calls still create only one.
 */
package com.lorvirel.wu.chongyin.util;

import com.google.gson.Gson;

/**
 * 全局共用一个Gson实例
 */
public class GsonUtils {
    private static GsonUtils instance;
    private final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static synchronized GsonUtils getInstance() {
        if (instance == null) {
            instance = new GsonUtils();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
