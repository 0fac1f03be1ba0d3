/*
 * Abstract base that a channel adapter extends. The caller drives it through the abstract
 * lifecycle and feature hooks, and the adapter reports back through the protected helpers, each of
 * which maps one outcome to a fixed result code on dorratiaCallback. Nothing here assigns
 * dorratiaCallback, so the adapter must store the callback it receives in init before any helper
 * runs. gamePay is filled from the aggregator params response through getNetParms and read by
 * DorratiaHwOpenSDK.isGamePay. isRelease is set by setEnvironmentRelease, which DorratiaHwOpenSDK
 * calls before each login.
 */
package com.dorratia.cdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * Base of a channel adapter. The channel implements the hooks; the helpers below turn its results into
 * the codes that DorratiaCallback hands to the game.
 */
public abstract class AbstractSDK {
    private static final String TAG = "[DorratiaOpenSDK]";

    // 回调码：初始化 0 成功；登录 -997 成功；支付 -996 成功，-994 取消；其他为失败
    private static final int INIT_SUCCESS = 0;
    /**
     * DorratiaCallback gives meaning only to the success codes and to pay cancel; -1, -999 and
     * -995 are simply other values, so the game reads them as failure.
     */
    private static final int INIT_FAIL = -1;
    private static final int LOGIN_SUCCESS = -997;
    private static final int LOGIN_FAIL = -999;
    private static final int PAY_SUCCESS = -996;
    private static final int PAY_CANCEL = -994;
    private static final int PAY_FAIL = -995;

    /**
     * Every result helper below dereferences this, so a helper called before the subclass assigns
     * it throws NullPointerException.
     */
    protected DorratiaCallback dorratiaCallback;
    /**
     * Written only by setEnvironmentRelease; what it selects is left to the adapter.
     */
    protected boolean isRelease;
    // 游戏支付开关，取自聚合参数 data.gamePay
    boolean gamePay;

    /**
     * DorratiaHwOpenSDK.init calls this right before init, on every init call, with the host
     * Application.
     */
    protected abstract void applicationImplement(Application application);

    /**
     * payObject is null when DorratiaHwOpenSDK.pay could not build it; the order is passed
     * alongside in either case.
     */
    protected abstract void toPay(Activity act, JSONObject payObject, PayOrder payOrder);

    public abstract void init(Activity act, DorratiaCallback callback);

    public abstract void login(Activity act);

    public abstract void logout(Activity act);

    public abstract void exit(Activity act);

    public abstract void report(Activity act, int reportType, RoleInfo roleInfo);

    public abstract void onBackPressed(Activity act);

    public abstract void openUserCenter(Activity act);

    public abstract void openCustomServiceCenter(Activity act);

    public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onCreate(Activity act, Bundle savedInstanceState);

    public abstract void attachBaseContext(Activity act, Context base);

    public abstract void onStart(Activity act);

    public abstract void onRestart(Activity act);

    public abstract void onResume(Activity act);

    public abstract void onPause(Activity act);

    public abstract void onStop(Activity act);

    public abstract void onSaveInstanceState(Activity act, Bundle outState);

    public abstract void onNewIntent(Activity act, Intent intent);

    public abstract void onDestroy(Activity act);

    public abstract void onConfigurationChanged(Activity act, Configuration newConfig);

    /**
     * @deprecated 建议使用 gameEventReport(Activity act, EventInfo eventInfo, RoleInfo roleInfo)
     */
    @Deprecated
    public abstract void gameEventReport(Activity act, String eventId, String eventName, String eventValue);

    /**
     * @deprecated 建议使用 gameEventReport(Activity act, EventInfo eventInfo, RoleInfo roleInfo)
     */
    @Deprecated
    public abstract void gameEventReport(Activity act, String eventId, RoleInfo roleInfo);

    public abstract void gameEventReport(Activity act, String eventId, String eventValue);

    public abstract void gameEventReport(Activity act, EventInfo eventInfo, RoleInfo roleInfo);

    public void setEnvironmentRelease(boolean isRelease) {
        this.isRelease = isRelease;
    }

    /**
     * 聚合参数返回，保存游戏支付开关 data.gamePay；失败或无法解析时保持原值
     */
    protected void getNetParms(boolean isOk, String retunString) {
        // A failed fetch leaves gamePay as it was; retunString is then the HTTP status or
        // exception text from fetchParams, and it is logged as is.
        if (!isOk) {
            Log.e(TAG, "getNetParms fail:" + retunString);
            return;
        }
        try {
            // Example: {"data":{"gamePay":true}} sets true, {"data":{}} sets false through the
            // default, and text without a data object throws here, so the catch keeps the old
            // value.
            JSONObject dataObject = new JSONObject(retunString).getJSONObject("data");
            gamePay = dataObject.optBoolean("gamePay", false);
        } catch (Exception e) {
            Log.e(TAG, "getNetParms parse error:" + e.getMessage());
        }
    }

    protected void initHtCallSuc() {
        dorratiaCallback.onInitResult(INIT_SUCCESS, "init success");
    }

    protected void initHtCallFail(String msg) {
        dorratiaCallback.onInitResult(INIT_FAIL, msg);
    }

    /**
     * 渠道登录结果(playerId, timestamp, sign, age)转为 LoginParams；切换账号时回调 onSwitchAccount
     */
    protected void loginSuccess(JSONObject channelResult, boolean isSwitch) {
        // Example: {"playerId":"p1","sign":"s1"} gives openId and snOpenId both "p1", sign "s1",
        // and snUserInfoJson the full JSON text; a missing key becomes an empty string, not null.
        LoginParams loginParams = new LoginParams();
        String playerId = channelResult.optString("playerId", "");
        loginParams.setOpenId(playerId);
        loginParams.setSnOpenId(playerId);
        loginParams.setSign(channelResult.optString("sign", ""));
        loginParams.setSnUserInfoJson(channelResult.toString());
        // A switch reports through onSwitchAccount only, so the game gets no onLoginResult for it.
        if (isSwitch) {
            dorratiaCallback.onSwitchAccount(loginParams);
        } else {
            loginHtCallSuc(loginParams);
        }
    }

    /**
     * Reports login success with -997; loginSuccess sends every non-switch login through here.
     */
    public void loginHtCallSuc(LoginParams loginParams) {
        dorratiaCallback.onLoginResult(LOGIN_SUCCESS, loginParams);
    }

    /**
     * @param origin 1 本地失败，0 渠道返回的失败
     */
    protected void loginHtCallFail(String msg, int origin) {
        // origin reaches only the log; the game gets -999 with null params, so it must not read
        // the params on failure.
        Log.e(TAG, "login fail(" + origin + "):" + msg);
        dorratiaCallback.onLoginResult(LOGIN_FAIL, null);
    }

    protected void payHtCallSuc(String msg) {
        dorratiaCallback.onPayResult(PAY_SUCCESS, msg);
    }

    protected void payHtCallCancel(String msg) {
        dorratiaCallback.onPayResult(PAY_CANCEL, msg);
    }

    /**
     * @param origin 1 本地失败，0 渠道返回的失败
     */
    protected void payHtCallFail(String msg, int origin) {
        // As with login, origin is only logged; the game receives msg together with -995.
        Log.e(TAG, "pay fail(" + origin + "):" + msg);
        dorratiaCallback.onPayResult(PAY_FAIL, msg);
    }

    protected void onLogoutHtCall() {
        dorratiaCallback.onLogout();
    }

    protected void onExitHtCall() {
        dorratiaCallback.onExit();
    }

    /**
     * 用系统浏览器打开 url；url 为空时不处理
     */
    protected void openUrl(Activity act, String url) {
        // TextUtils.isEmpty covers both null and "", so neither reaches Uri.parse.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "openUrl: empty url");
            return;
        }
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openUrl: no browser for " + url);
        }
    }

    protected void eventHttpLog(String msg, int code) {
        // Logged at error level whatever the code.
        Log.e(TAG, "eventHttpLog code=" + code + ", msg=" + msg);
    }
}
