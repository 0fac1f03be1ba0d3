package com.dorratia.sdk.login.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.dorratia.sdk.common.consts.HtsdLoginType;
import com.dorratia.sdk.other.IHtsdCallback;

/**
 * Description:第三方登录接口
 */
public interface IThirdLogin {

    /**
     * In the shown implementations, every failure passes the generic failure string with a null
     * openId and a null token.
     */
    interface IThirdLoginCallBack {
        /**
         * 第三方登录结果回调接口
         *
         * @param message       返回错误信息 null成功
         * @param openId        第三方登录成功的id
         * @param token         各第三方登录成功返回的token
         * @param loginType     登录类型
         */
        void thirdLoginResult(String message, String openId, String token, HtsdLoginType loginType);
    }

    /**
     * 第三方登录
     *
     * @param callback 登录回调
     */
    void login(Activity activity, IThirdLoginCallBack callback);

    /**
     * 退出当前第三方的登录
     *
     * @param context  上下文
     * @param callBack 退出结果回调
     */
    void signOut(Activity context, IHtsdCallback callBack);

    /**
     * 在activity.onActivityResult调用（接受该登录的回调结果）
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        登录返回结果
     */
    void setActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    /**
     * Callers compare onActivityResult request codes with this value to pick the provider that
     * should get setActivityResult.
     */
    int getRequestCode();

    /**
     * False when the provider's SDK classes are absent at runtime. login then reports failure
     * immediately.
     */
    boolean isInitSuccess();

}
