/*
 * Wraps a login response in null-safe accessors and adds a JSON form used to persist the session.
 * buildJson writes account, loginType, token and the current time, and parseJson restores those
 * four. isExpired then judges the token by the restored time. An object made by the constructor
 * without parseJson keeps time 0, so isExpired always reports it expired.
 */
package com.dorratia.sdk.vo;

import com.dorratia.sdk.common.consts.HtsdLoginType;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.utils.IJsonParse;
import com.dorratia.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息封装类
 */

public class HtsdAccountInfo implements IJsonParse {
    private LoginRep baseInfo;


    //失效时长 6天
    public static long EXPIRED_INTERVAL = 86400 * 6 * 1000L;//转成ms为单位

    /**
     * Save time in milliseconds as read by parseJson; 0 means unknown and counts as expired.
     */
    private long time = 0;

    public HtsdAccountInfo(LoginRep info) {
        baseInfo = info;
    }

    /**
     * Unlike getPlayerId, this returns the stored field as it is once baseInfo exists, with no
     * emptiness check; getPassword and getBindEmail do the same.
     */
    public String getAccount() {
        return baseInfo == null ? "" : baseInfo.account;
    }

    public String getPlayerId() {
        return baseInfo == null || StringUtils.isEmpty(baseInfo.playerId) ? "" : baseInfo.playerId;
    }

    public String getPassword() {
        return baseInfo == null ? "" : baseInfo.password_md5;
    }

    public String getToken() {
        return baseInfo == null || StringUtils.isEmpty(baseInfo.token) ? "" : baseInfo.token;
    }

    public String getNickName() {
        return baseInfo == null || StringUtils.isEmpty(baseInfo.nickName) ? "" : baseInfo.nickName;
    }

    public String getBindEmail() {
        return baseInfo == null ? "" : baseInfo.bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        // The email is set only when the new one is non-empty and none is stored yet, so an
        // existing binding is never overwritten.
        if (baseInfo != null && !StringUtils.isEmpty(bindEmail)) {
            if (StringUtils.isEmpty(baseInfo.bindEmail)) {
                baseInfo.bindEmail = bindEmail;
            }
        }
    }

    public String getLoginType() {
        // A missing or empty type falls back to the ANDROID type.
        return baseInfo == null || StringUtils.isEmpty(baseInfo.loginType) ? HtsdLoginType.ANDROID
                .getType() : baseInfo.loginType;
    }

    /**
     * 判读当前帐号是否第三方登录（Google / Facebook）
     */
    public boolean isThirdLogin(){
        String loginType = getLoginType();
        return HtsdLoginType.GOOGLE.getType().equals(loginType) || HtsdLoginType.FACEBOOK.getType().equals(loginType);
    }

    @Override
    public JSONObject buildJson() {
        if (baseInfo == null) {
            baseInfo = new LoginRep();
        }
        try {
            JSONObject json = new JSONObject();
            json.put("account", baseInfo.account);
            json.put("loginType", baseInfo.loginType);
            json.put("token", baseInfo.token);
            // Stamps the moment of building, not the stored time field, so each rebuild restarts
            // the expiry window.
            json.put("time", System.currentTimeMillis());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        if (baseInfo == null) {
            baseInfo = new LoginRep();
        }
        baseInfo.account = json.optString("account", "");
        // Absent keys give an empty account and token and the ANDROID type, and a missing time
        // stays 0.
        baseInfo.loginType = json.optString("loginType", HtsdLoginType.ANDROID.getType());
        baseInfo.token = json.optString("token", "");
        time = json.optLong("time", 0);
    }

    /**
     * 使 token 失效
     */
    public void invalid() {
        if (baseInfo != null) {
            baseInfo.token = "";
        }
    }

    /**
     * @return true-token失效   false-有效
     */
    public boolean isExpired() {
        if (baseInfo == null || StringUtils.isEmpty(baseInfo.token)) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Saved at T and checked at T + 7 days, the difference of 604,800,000 ms exceeds
        // 518,400,000, so the token is expired; checked at T + 5 days, it is still valid.
        if (time <= 0l || now - time > EXPIRED_INTERVAL) {
            //超过保存时长时间 
            return true;
        }
        return false;
    }
}
