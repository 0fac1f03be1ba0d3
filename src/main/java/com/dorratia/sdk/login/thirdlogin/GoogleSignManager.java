/*
 * Runs Google sign-in through a lazily created singleton, usable only when the Google sign-in
 * classes exist at runtime. The sign-in client is built on demand from a client id read through
 * HtsdUtils.getAppMetaData. login reports a still-valid last signed-in account at once, or
 * otherwise launches the sign-in intent with request code 9001. The host must forward the activity
 * result to setActivityResult, which reads the account and reports to the callback stored by
 * login. onDestroy clears the client, the account, the callback and the singleton.
 */
package com.dorratia.sdk.login.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdLoginType;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.HtsdStaticData;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.other.IHtsdCallback;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.ReflexUtil;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;

/**
 * Description: google 登录
 */
public class GoogleSignManager implements IThirdLogin {

    // 单例
    private static GoogleSignManager instance;
    // 标签
    private String TAG = "GoogleSignManager";
    // 登陆回调
    private IThirdLoginCallBack callback;

    // google登陆的api
    private GoogleSignInClient mGoogleApiClient;
    /**
     * Set when an account is reported as signed in, and cleared on sign-out and on destroy.
     */
    private GoogleSignInAccount signInAccount;
    // google请求码
    private static final int REQUEST_RC_SIGN_IN = 9001;
    private String googleClientId;

    private boolean isInitSuccess = false;

    private GoogleSignManager() {
        // 判断是否存在（存在直接初始化）
        if (ReflexUtil.getClass("com.google.android.gms.auth.api.signin.GoogleSignInClient") != null) {
            isInitSuccess = true;
            LogUtils.d(TAG + " isInitSuccess:" + isInitSuccess);
        }
    }

    /**
     * Unlike construction, building the client needs an Activity, so it is deferred to
     * initApiClient inside login and signOut.
     */
    public static synchronized GoogleSignManager getInstance() {
        if (instance == null) {
            instance = new GoogleSignManager();
        }
        return instance;
    }

    private void initApiClient(Activity context) {
        // The client is built only once. If the client id is empty, a toast is shown,
        // mGoogleApiClient stays null, and the next call tries again.
        if (mGoogleApiClient == null) {
            googleClientId = HtsdUtils.getAppMetaData(HtsdHwOpenSDK.getApplaction(), HtsdStaticData.google_client_id_key);
            if (StringUtils.isEmpty(googleClientId)) {
                ToastUtil.showShortT(context, ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_not_google_client_id));
                return;
            }
            // requestIdToken makes the returned account carry an ID token for this client id, and
            // that token is what gets passed to the callback.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleClientId)
                    .requestEmail()
                    .build();
            mGoogleApiClient = GoogleSignIn.getClient(context, gso);
        }
    }

    @Override
    public void login(Activity activity, IThirdLoginCallBack callback) {
        // Fails at once with the generic failure message when there is no activity or no Google
        // library; the stored callback is left unchanged.
        if (activity == null || !isInitSuccess) {
            if (callback != null) {
                callback.thirdLoginResult(HTSD_R.strings.htsd_account_login_fail, null, null, HtsdLoginType.GOOGLE);
            }
            return;
        }
        this.callback = callback;
        // The cached account is used even when no client id is configured: a valid account is
        // still reported, although initApiClient may show its toast first.
        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(activity);
        initApiClient(activity);
        boolean isLogin = lastAccount != null && !lastAccount.isExpired();
        if (isLogin) {
            this.signInAccount = lastAccount;
            String userId = lastAccount.getId();
            String tokenId = lastAccount.getIdToken();
            if (callback != null) {
                callback.thirdLoginResult(null, userId, tokenId, HtsdLoginType.GOOGLE);
            }
        } else if (mGoogleApiClient != null) {
            Intent signInIntent = mGoogleApiClient.getSignInIntent();
            // The outcome comes back through setActivityResult under REQUEST_RC_SIGN_IN.
            activity.startActivityForResult(signInIntent, REQUEST_RC_SIGN_IN);
        } else if (callback != null) {
            // 未配置 client id，无法发起登录
            callback.thirdLoginResult(HTSD_R.strings.htsd_account_login_fail, null, null, HtsdLoginType.GOOGLE);
        }
    }

    @Override
    public void signOut(Activity activity, final IHtsdCallback callback) {
        // Needs an activity to build the client; with no client id nothing is signed out and the
        // callback is not called.
        initApiClient(activity);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Runs on completion whether or not sign-out succeeded, because the task
                    // result is not checked.
                    signInAccount = null;
                    if (callback != null) {
                        callback.onBack(null);
                    }
                }
            });
        }
    }

    private void revokeAccess(Activity activity) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                }
            });
        }
    }

    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is matched; resultCode is ignored, and other codes are left to
        // other handlers.
        if (!isInitSuccess) return;
        // google 登陆回调
        if (requestCode == REQUEST_RC_SIGN_IN) {
            // The sign-in outcome is read from the returned intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                signInAccount = account;
                // The account id is reported as the openId and the ID token as the token, matching
                // the cached-account path in login.
                String unionId = account.getId();
                String idToken = account.getIdToken();
                if (callback != null) {
                    callback.thirdLoginResult(null, unionId, idToken, HtsdLoginType.GOOGLE);
                }
            } else {
                if (callback != null) {
                    // Any unsuccessful result, including a cancelled sign-in, is reported with the
                    // generic failure message.
                    callback.thirdLoginResult(HTSD_R.strings.htsd_account_login_fail, null, null, HtsdLoginType.GOOGLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient = null;
        signInAccount = null;
        callback = null;
        // Clearing instance means the next getInstance starts with no client, so the client id is
        // read again.
        instance = null;
    }

    @Override
    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_RC_SIGN_IN;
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
