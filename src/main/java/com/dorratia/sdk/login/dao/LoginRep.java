/*
 * Holds the result of a login call. parseJson lets the parent Result parse the response first,
 * then copies keys from the inherited data object into public fields, using fixed defaults when a
 * key is missing. buildJson returns null, so this type builds no request body.
 */
package com.dorratia.sdk.login.dao;

import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.utils.IJsonParse;

import org.json.JSONObject;

public class LoginRep extends Result implements IJsonParse {
    public String token;
    public String refreshToken;
    public String playerId;
    public String nickName;
    public int realNameSwitchs;
    public int age;
    public int realNameResult;
    public boolean isRegister;
    public String bindPhone;
    public String bindEmail;
    public String account;
    public String password;
    public String password_md5;
    public int timestamp;
    public String loginType;
    public String sign;

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public void parseJson(JSONObject data) {
        // A null response returns before super.parseJson, so both the parent state and every field
        // keep their previous values.
        if (data == null) return;
        super.parseJson(data);
        try {
            // this.data is the inherited field, read only after super.parseJson has run; if it is
            // null, every field stays as it was.
            if (this.data != null) {
                token = this.data.optString("token", "");
                refreshToken = this.data.optString("refreshToken", "");
                playerId = this.data.optString("playerId", "");
                nickName = this.data.optString("nickName", "");
                realNameSwitchs = this.data.optInt("realNameSwitchs", 0);
                age = this.data.optInt("age", 0);
                // A missing realNameResult defaults to 1 and a missing isRegister defaults to
                // true, unlike the zero or empty defaults around them.
                realNameResult = this.data.optInt("realNameResult", 1);
                isRegister = this.data.optBoolean("isRegister", true);
                bindPhone = this.data.optString("bindPhone", "");
                bindEmail = this.data.optString("bindEmail", "");
                account = this.data.optString("account", "");
                // password_md5 is not read here, so parsing leaves it at whatever value it already
                // had.
                password = this.data.optString("password", "");
                timestamp = this.data.optInt("timestamp", 0);
                // A missing loginType defaults to "android".
                loginType = this.data.optString("loginType", "android");
                sign = this.data.optString("sign", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
