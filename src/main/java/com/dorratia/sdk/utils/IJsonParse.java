package com.dorratia.sdk.utils;

import org.json.JSONObject;

/**
 * Json解析 接口
 */
public interface IJsonParse {
    /**
     * 从json对象中解析出信息
     */
    void parseJson(JSONObject json);

    /**
     * 将对象中的信息封装入json对象
     */
    JSONObject buildJson();
}
