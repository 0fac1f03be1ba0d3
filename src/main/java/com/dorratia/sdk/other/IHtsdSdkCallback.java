/*
 * Callbacks the host receives for initialization, login, logout, payment results and exit.
 */
package com.dorratia.sdk.other;

import com.dorratia.sdk.common.consts.HtsdPayResult;

public interface IHtsdSdkCallback {
    void initCallback(boolean isSuccess);

    void loginCallback(LoginParams loginParams);

    void logoutCallback();

    void payCallback(HtsdPayResult htsdPayResult);

    void exitCallback();
}
