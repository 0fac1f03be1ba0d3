/*
 * Reads login-switch flags from a response and reports whether guest, Google and Facebook login
 * are enabled; each check counts a flag as on only when it equals 1.
 */
package com.dorratia.sdk.login.dao;

import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.utils.IJsonParse;

import org.json.JSONObject;

/**
 * Description:----登陆开关的返回类
 */
public class LoginSwitchRep extends Result implements IJsonParse {

    /**
     * Each flag holds 0 until parseJson runs, so guestOpen, googleOpen and facebookOpen all return
     * false before then.
     */
    private int tourist = 0;
    private int create = 0;
    private int phone = 0;
    private int username = 0;
    private int google = 0;
    private int facebook = 0;


    public boolean guestOpen() {
        return tourist == 1;
    }

    public boolean googleOpen() {
        return google == 1;
    }

    public boolean facebookOpen() {
        return facebook == 1;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // The parent parse runs before the null check, so a null argument is still passed to
        // Result.parseJson.
        super.parseJson(jsonObject);
        if(data == null){
            return;
        }
        try {
            tourist = data.optInt("tourist", 0);
            create = data.optInt("create", 0);
            phone = data.optInt("phone", 0);
            username = data.optInt("username", 0);
            // A missing google or facebook key defaults to 1 (enabled), while the other flags
            // default to 0 (off).
            google = data.optInt("google", 1);
            facebook = data.optInt("facebook", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
