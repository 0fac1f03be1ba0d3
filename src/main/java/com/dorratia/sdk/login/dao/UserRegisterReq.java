/*
 * Request body for registration, filled through setters and turned into JSON by buildJson.
 * launchType starts as "android", so it is sent even if setLaunchType is never called. parseJson
 * reads nothing.
 */
package com.dorratia.sdk.login.dao;

import com.dorratia.sdk.utils.IJsonParse;

import org.json.JSONObject;

/**
 * Description:注册接口的请求类
 */
public class UserRegisterReq implements IJsonParse {
    /**
     * gameId is sent as 0 when setGameId is not called.
     */
    private int gameId;
    private String launchType = "android";
    private String launchCode;
    private String account;
    private String password;
    private String encryption;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLaunchType(String launchType) {
        this.launchType = launchType;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setLaunchCode(String launchCode) {
        this.launchCode = launchCode;
    }

    @Override
    public JSONObject buildJson() {
        // Strings that were never set are null, and org.json drops a key whose value is null, so
        // those keys are missing from the body.
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("account", account);
            json.put("password", password);
            json.put("launchType", launchType);
            json.put("launchCode", launchCode);
            json.put("encryption", encryption);
        } catch (Exception e) {
            // Errors are only logged, and whatever was already put is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject data) {

    }
}
