/*
 * Request body for account login: callers set the public fields, then buildJson copies all six
 * into a new JSON object, and parseJson reads nothing.
 */
package com.dorratia.sdk.login.dao;

import com.dorratia.sdk.utils.IJsonParse;

import org.json.JSONObject;

/**
 * Description:帐号登录接口的请求类
 */
public class UserLoginReq implements IJsonParse {
    public int gameId;
    public String account;  // 账号
    public String password; // 密码
    public String captcha; // 验证码
    public String uuid;
    public String encryption; // 加密方式

    @Override
    public JSONObject buildJson() {
        // With org.json, putting a null value removes the key, so unset string fields are left out
        // of the body.
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("account", account);
            json.put("password", password);
            json.put("captcha", captcha);
            json.put("uuid", uuid);
            json.put("encryption", encryption);
        } catch (Exception e) {
            // Errors are only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject data) {

    }
}
