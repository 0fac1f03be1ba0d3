/*
 * Builds the JSON request bodies the SDK sends to its server: guest, password, Google and Facebook
 * login, registration, password change and reset, email code and binding, login switches and
 * Google Play order reports. Most bodies carry gameId from HtsdHwOpenSDK, and the login-type ones
 * also carry its launch code. Each hand-built method catches JSONException, prints the stack trace
 * and still returns the object filled so far. Registration and password login delegate to
 * UserRegisterReq and UserLoginReq and return their buildJson(), while the pay notice returns the
 * String from PayNoticeReq.getParams().
 */
package com.dorratia.sdk.common.utils;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.login.dao.UserLoginReq;
import com.dorratia.sdk.login.dao.UserRegisterReq;
import com.dorratia.sdk.pay.dao.PayNoticeReq;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJson {
    /**
     * Only static builders; the private constructor keeps the class from being instantiated.
     */
    private RequestJson() {
    }

    /**
     * 游客登录
     */
    public static JSONObject getGuestLoginReqJson() {
        JSONObject json = new JSONObject();
        // With org.json, putting a null value removes the key, so a null argument leaves that
        // field out of the body instead of failing.
        try {
            json.put("gameId", HtsdHwOpenSDK.getGameId());
            json.put("launchType", "android");
            json.put("launchCode",HtsdHwOpenSDK.getLaunchCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 注册用户
     */
    public static JSONObject getUserRegisterReqJson(String username, String password) {
        UserRegisterReq req = new UserRegisterReq();
        req.setGameId(HtsdHwOpenSDK.getGameId());
        req.setAccount(username);
        req.setPassword(password);
        req.setLaunchCode(HtsdHwOpenSDK.getLaunchCode());
        // The flag is the string "true", not a JSON boolean; the same form is used for password
        // login and password change.
        req.setEncryption("true");// 开启加密
        return req.buildJson();
    }

    /**
     * 使用用户名密码方式登录
     *
     * @param username 用户登录名
     * @param password 密码
     */
    public static JSONObject getLoginRequestJson(String username, String password, String vCode, String uuid) {
        UserLoginReq req = new UserLoginReq();
        req.gameId = HtsdHwOpenSDK.getGameId();
        req.account = username;
        req.password = password;
        req.captcha = vCode;
        req.uuid = uuid;
        req.encryption = "true";// 开启加密
        return req.buildJson();
    }

    /**
     * Carries only the two passwords and the encryption flag, without gameId or account.
     */
    public static JSONObject getRevisePassByOldPassReqJson(String oldPassword,String newPassword){
        JSONObject json = new JSONObject();
        try{
            json.put("oldPassword",oldPassword);
            json.put("newPassword",newPassword);
            json.put("encryption", "true");// 开启加密
        } catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 通过邮箱重置密码
     *
     * @param account         账号
     * @param emailHtFlag     邮箱
     * @param password        重置后的密码
     * @param smsVericationCode 邮箱验证码
     * @return
     */
    public static JSONObject getRevisePassByEmailReqJson(String account,String emailHtFlag,String password,String smsVericationCode){
        JSONObject json = new JSONObject();
        try{
            json.put("gameId",HtsdHwOpenSDK.getGameId());
            json.put("account",account);
            json.put("newPassword",password);
            // The emailHtFlag argument is sent under the key "email", and the email verification
            // code under "smsCode".
            json.put("email",emailHtFlag);
            json.put("smsCode",smsVericationCode);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 发送邮箱验证码
     * @param email
     * @param captcha
     * @param uuid
     * @return
     */
    public static JSONObject getSendCodeToEmailReqJson(
            String email, String captcha, String uuid
    ){
        JSONObject json = new JSONObject();
        try{
            json.put("gameId",HtsdHwOpenSDK.getGameId());
            json.put("email",email);
            // The captcha text travels with its uuid, the same pair the password login body uses.
            json.put("captcha",captcha);
            json.put("uuid",uuid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 绑定邮箱
     * @param htFlag 邮箱
     * @param emailSmsCode 邮箱验证码
     * @return
     */
    public static JSONObject getBindEmailReqJson(String htFlag,String emailSmsCode){
        JSONObject json = new JSONObject();
        try{
            // The htFlag argument holds the email address and is sent under "email"; no gameId is
            // added.
            json.put("email",htFlag);
            json.put("smsCode",emailSmsCode);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }
    /**
     * 登录开关
     * @return
     */
    public static JSONObject getLoginSwitchsReqJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId",HtsdHwOpenSDK.getGameId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * google登录
     * @param googleId
     * @param idToken
     * @return
     */
    public static JSONObject getGoogleLoginReqJson(String googleId, String idToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId",HtsdHwOpenSDK.getGameId());
            json.put("userId",googleId);
            json.put("token",idToken);
            json.put("launchCode",HtsdHwOpenSDK.getLaunchCode());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * facebook登录
     * @param userId
     * @param token
     * @return
     */
    public static JSONObject getFacebookLoginReqJson(String userId,String token){
        JSONObject json = new JSONObject();
        try {
            json.put("gameId",HtsdHwOpenSDK.getGameId());
            json.put("userId", userId);
            json.put("token", token);
            json.put("launchCode",HtsdHwOpenSDK.getLaunchCode());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 支付完成的订单更新到服务器
     * @param appOrderNo
     * @param purchaseOrderNo
     * @param purchaseToken
     * @param productId
     * @return
     */
    public static JSONObject getUpdatePayOrderTokenJson(
            String appOrderNo,String purchaseOrderNo,String purchaseToken,String productId){
        JSONObject json = new JSONObject();
        try {
            json.put("gameId",HtsdHwOpenSDK.getGameId());
            json.put("orderNo",appOrderNo);
            // The store's order number goes under "googleOrderNo" and the app's own order number
            // under "orderNo".
            json.put("googleOrderNo",purchaseOrderNo);
            json.put("purchaseToken",purchaseToken);
            json.put("productId",productId);
            // Needs HtsdHwOpenSDK to hold an Application; a null one would throw outside the
            // JSONException catch.
            json.put("packageName", HtsdHwOpenSDK.getApplaction().getPackageName());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 用于通知谷歌消耗订单用的, 支付谷歌单关键词还有packageName
     * @param appOrderNo
     * @return
     */
    public static JSONObject getGooglePayNotifyJson(String appOrderNo){
        JSONObject json = new JSONObject();
        try {
            json.put("gameId",HtsdHwOpenSDK.getGameId());
            json.put("orderNo",appOrderNo);
            // Only gameId, the app order number and the package name are sent for this notice.
            json.put("packageName", HtsdHwOpenSDK.getApplaction().getPackageName());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 支付状态通知
     * @return
     */
    public static String getPayNoticeRequestJSON(PayNoticeReq req){
        // Returns a String, not a JSONObject; req must not be null.
        return req.getParams();
    }
}
