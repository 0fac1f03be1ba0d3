package com.dorratia.cdk;

/**
 * Results of the aggregator handed to the game. Codes: init 0 success, other failure; login -997 success,
 * -998 cancel, other failure; pay -996 success, -994 cancel, other failure.
 */
public interface DorratiaCallback {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, LoginParams loginParams);

    void onSwitchAccount(LoginParams loginParams);

    void onLogout();

    void onPayResult(int code, String msg);

    void onExit();

    void onGamePay(Boolean isPay);
}
