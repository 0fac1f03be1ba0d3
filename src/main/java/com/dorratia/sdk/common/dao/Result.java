/*
 * Holds a server reply parsed from JSON as a code, a message and an optional data object; it only
 * reads JSON and builds none.
 */
package com.dorratia.sdk.common.dao;

import com.dorratia.sdk.utils.IJsonParse;

import org.json.JSONObject;

public class Result implements IJsonParse {
    public int resultCode = 1;
    public String msg;
    public JSONObject data;

    @Override
    public void parseJson(JSONObject json) {
        if(null == json){
            return;
        }
        // A reply without a code gets Integer.MIN_VALUE, so it does not keep the initial value of
        // 1.
        resultCode = json.optInt("code", Integer.MIN_VALUE);
        msg = json.optString("msg", "");
        data = json.optJSONObject("data");
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }
}
