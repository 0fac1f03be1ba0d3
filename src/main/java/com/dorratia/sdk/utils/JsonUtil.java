package com.dorratia.sdk.utils;

import org.json.JSONObject;

/**
 * Json解析工具
 */
public class JsonUtil {
    /**
     * Builds the object and fills it from the text. Empty or malformed text gives null.
     */
    public static <T extends IJsonParse> T parseJsonToObject(Class<T> clazz, String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            T obj = clazz.newInstance();
            obj.parseJson(new JSONObject(json));
            return obj;
        } catch (Exception e) {
            LogUtils.e("parse json error:" + e.getMessage());
            return null;
        }
    }
}
