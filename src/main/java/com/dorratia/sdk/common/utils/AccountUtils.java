/*
 * Stores the logged-in account as one JSON string in shared preferences under a single key and
 * reads it back as an HtsdAccountInfo. initLocalStorage hands the context to the
 * SharedPreferencesHelper singleton that the other two methods read and write.
 */
package com.dorratia.sdk.common.utils;

import android.content.Context;

import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.utils.IJsonParse;
import com.dorratia.sdk.utils.SharedPreferencesHelper;
import com.dorratia.sdk.utils.StringUtils;
import com.dorratia.sdk.vo.HtsdAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {
    private static String LOCAL_ACCOUNT_KEY = "htsd_account_logined";

    /** SharedPreferencesHelper 初始化**/
    public static void initLocalStorage(Context context){
        SharedPreferencesHelper.getInstance().init(context);
    }

    /** 获取本地账号信息 **/
    public static HtsdAccountInfo getAccountInfo(){
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        String localAccount = helper.getString(LOCAL_ACCOUNT_KEY, null);
        // A missing or empty saved string means no account, and null is returned.
        if(StringUtils.isEmpty(localAccount)){
            return null;
        }
        JSONObject json;
        HtsdAccountInfo info = null;
        try {
            // If the stored text is not valid JSON, this constructor throws before info is
            // created, so the method prints the error and returns null.
            json = new JSONObject(localAccount);
            info = new HtsdAccountInfo(new LoginRep());
            info.parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /** 保存用户信息 **/
    public static void saveAccountInfo(IJsonParse user){
        if(null == user){
            return;
        }
        JSONObject json = user.buildJson();
        // A user whose buildJson gives null leaves the stored account as it was rather than
        // clearing it.
        if(null != json){
            String saveStr = json.toString();
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
            helper.putString(LOCAL_ACCOUNT_KEY, saveStr);
        }
    }
}
