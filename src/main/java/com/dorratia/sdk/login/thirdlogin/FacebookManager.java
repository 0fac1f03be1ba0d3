/*
 * Runs Facebook login through a lazily created singleton. getInstance builds the instance and, if
 * the Facebook login classes are present at runtime, registers one callback with the Facebook
 * LoginManager. login either reuses a current unexpired access token or starts a read-permission
 * login, and the host must forward activity results to setActivityResult so the CallbackManager
 * can deliver the outcome. Every outcome passes through loginResult, which reports to the callback
 * stored by the latest login call. onDestroy clears the static state, so the next getInstance
 * starts fresh.
 */
package com.dorratia.sdk.login.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorratia.sdk.common.consts.HtsdLoginType;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.other.IHtsdCallback;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.ReflexUtil;

import java.util.Arrays;

/**
 * Description: facebook 登录
 */
public class FacebookManager implements IThirdLogin {

    // 单例
    private static FacebookManager instance;
    // facebook 登陆回调
    private static CallbackManager mFaceBookCallBack;
    // 登录回调
    private IThirdLoginCallBack callback;
    // 标签
    private String TAG = "FacebookManager";

    /**
     * Stays false when the Facebook class is missing; login then fails at once, and
     * setActivityResult does nothing.
     */
    private boolean isInitSuccess = false;
    private int requestCode = 0xface;

    private FacebookManager() {
        // 判断是否存在（存在直接初始化）
        if (ReflexUtil.getClass("com.facebook.login.widget.LoginButton") != null) {
            isInitSuccess = true;
            LogUtils.d(TAG + " isInitSuccess:" + isInitSuccess);
        }
    }

    public static synchronized FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
            // Runs right after construction, so the LoginManager callback is registered once for
            // each new instance.
            instance.initFaceBook();
        }
        return instance;
    }

    private void initFaceBook() {
        if (!isInitSuccess) return;
        // 初始化facebook的登录
        if ((mFaceBookCallBack = CallbackManager.Factory.create()) != null) {
            // All three outcomes end in loginResult; cancel and error pass null, which becomes the
            // failure message.
            LoginManager.getInstance().registerCallback(mFaceBookCallBack, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogUtils.d(TAG + " login success");
                    if (loginResult != null) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        loginResult(accessToken);
                    } else {
                        loginResult(null);
                    }
                }

                @Override
                public void onCancel() {
                    LogUtils.d(TAG + " login cancel");
                    loginResult(null);
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtils.d(TAG + " login error");
                    loginResult(null);
                }
            });
        }
    }

    @Override
    public void login(Activity activity, IThirdLoginCallBack callback) {
        // Fails at once with the generic failure message when there is no activity or no Facebook
        // library; the stored callback is left unchanged.
        if (activity == null || !isInitSuccess) {
            if (callback != null) {
                callback.thirdLoginResult(HTSD_R.strings.htsd_account_login_fail, null, null, HtsdLoginType.FACEBOOK);
            }
            return;
        }
        LogUtils.d(TAG + " facebook login");
        // Stored so that the asynchronous Facebook callback can reach it later; each new login
        // replaces the previous caller.
        this.callback = callback;
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        // A cached, unexpired token skips the login screen and is reported synchronously, before
        // login returns.
        boolean isLogin = facebookToken != null && !facebookToken.isExpired();
        if (isLogin) {
            loginResult(facebookToken);
        } else { // 重新登录
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
    }

    @Override
    public void signOut(Activity activity, IHtsdCallback callBack) {
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        boolean isLogin = facebookToken != null && !facebookToken.isExpired();
        // Without a valid token, nothing is logged out and the callback is not called.
        if (isLogin) {
            LoginManager.getInstance().logOut();
            if (callBack != null) {
                callBack.onBack(null);
            }
        }
    }

    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInitSuccess) return;
        if (mFaceBookCallBack != null) {
            mFaceBookCallBack.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Success is a null message together with the token's user id and token string; a null token
     * gives the failure message with a null id and token.
     */
    private void loginResult(AccessToken facebookToken) {
        if (callback != null) {
            String userId = null;
            String token = null;
            String message = HTSD_R.strings.htsd_account_login_fail;
            if (facebookToken != null) {
                userId = facebookToken.getUserId();
                token = facebookToken.getToken();
                message = null;
            }
            callback.thirdLoginResult(message, userId, token, HtsdLoginType.FACEBOOK);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing instance makes the next getInstance build a new manager and register a fresh
        // callback.
        mFaceBookCallBack = null;
        callback = null;
        instance = null;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    /**
     * Tears down the singleton only if one exists, without creating it.
     */
    public static void destory() {
        if (instance != null) {
            instance.onDestroy();
        }
    }
}
