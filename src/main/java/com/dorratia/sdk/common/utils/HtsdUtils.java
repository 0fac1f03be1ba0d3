/*
 * Static helpers for the SDK's account screens: a tap-debounce check, a reader for one string
 * meta-data entry in the application manifest, and openers that either show a dialog over an
 * Activity or push a view onto an IViewManager stack. Most view openers return silently when the
 * manager is null, and all but openRegisterView and openGuestAccount also return when the manager
 * has no Activity. The password and email openers read HtsdHwOpenSDK.getAccountInfo() first; when
 * it is null they show a short toast through ToastUtil instead of pushing a view.
 * getPayTipByStatus turns a GooglePayStatus into a string resource whose name is built from the
 * status value.
 */
package com.dorratia.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.center.UserCenterDialog;
import com.dorratia.sdk.center.view.BindEmailView;
import com.dorratia.sdk.center.view.RevisePasswordView;
import com.dorratia.sdk.center.view.RevisePwByEmailView;
import com.dorratia.sdk.center.view.RevisePwByOldPwView;
import com.dorratia.sdk.center.view.UnbindEmailView;
import com.dorratia.sdk.center.view.UserCenterView;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.login.LoginDialog;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.login.view.GuestAccountView;
import com.dorratia.sdk.login.view.UserRegisterView;
import com.dorratia.sdk.other.ILoginResult;
import com.dorratia.sdk.pay.googleplay.GooglePayStatus;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;
import com.dorratia.sdk.vo.HtsdAccountInfo;

/**
 * 工具类
 */

public class HtsdUtils {

    /**
     * One timestamp shared by every caller in the process, so a tap on one control within 200 ms
     * of an accepted tap on another also counts as a double click; it starts at 0, so the first
     * call is never a double click.
     */
    private static long lastClickTime;

    /**
     * 判断两次点击间隔
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: an accepted tap at 1000 ms and a call at 1150 ms give timeD 150, so the call
        // returns true; a difference of 0 or less (same millisecond or clock moved back) falls
        // through and is accepted.
        if (timeD > 0 && timeD < 200L) {
            return true;
        }
        // Updated only for accepted taps, so a burst of fast taps keeps being measured against the
        // last accepted one, not the previous rejected one.
        lastClickTime = time;
        return false;
    }


    /**
     * 获取在程序 Application属性节点中的key为metaKey的配置。
     */
    public static String getAppMetaData(Application context, String metaKey) {
        // Stays null when the context is null, the package lookup fails, the application has no
        // meta-data bundle, or Bundle.getString finds no String under the key.
        String metaData = null;
        if (context != null) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != ai) {
                    Bundle bundle = ai.metaData;
                    if (bundle != null) {
                        metaData = bundle.getString(metaKey);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Lookup failure is only logged at debug level; the caller gets null.
                LogUtils.d("getMetaDataInApp error，key:" + metaKey);
            }
        }
        return metaData;
    }

    /**
     * 打开登录页面
     *
     */
    public static void openLoginActivity(Activity activity, ILoginResult callback) {
        if (activity == null) {
            return;
        }
        LoginDialog dialog = new LoginDialog(activity);
        // The callback is attached before show() so it is already in place once the dialog is
        // visible.
        dialog.setResultCallback(callback);
        dialog.show();
    }

    /**
     * 打开用户注册页
     * @param viewManager
     */
    public static void openRegisterView(IViewManager viewManager) {
        if (viewManager == null) return;
        viewManager.pushViewToStack(new UserRegisterView(viewManager));
    }

    /**
     * 打开用户中心对话框
     * @param activity
     */
    public static void openUserCenterDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        UserCenterDialog userCenterDialog = new UserCenterDialog(activity);
        userCenterDialog.show();
    }

    /**
     * 打开用户中心页
     * @param viewManager
     */
    public static void openUserCenterView(IViewManager viewManager) {
        if (viewManager == null) {
            return;
        }
        // The Activity itself is not used here; a manager without one simply gets no view pushed.
        if (viewManager.getActivity() == null) {
            return;
        }
        viewManager.pushViewToStack(new UserCenterView(viewManager));
    }

    /**
     * 打开修改密码页
     * @param viewManager
     */
    public static void openRevisePassView(IViewManager viewManager) {
        if (viewManager == null) {
            return;
        }
        Activity activity = viewManager.getActivity();
        if (activity == null) {
            return;
        }
        viewManager.pushViewToStack(new RevisePasswordView(viewManager));
    }

    /**
     * 使用原始密码方式修改密码
     * @param viewManager
     */
    public static void openRevisePassByOld(IViewManager viewManager){
        if (viewManager == null) {
            return;
        }
        Activity activity = viewManager.getActivity();
        if (activity == null) {
            return;
        }
        HtsdAccountInfo info = HtsdHwOpenSDK.getAccountInfo();
        if(info == null){
            // Not signed in: the message is looked up through the Activity and the reset view is
            // not opened.
            ToastUtil.showShortT(activity, ResourcesUtils.getStringFromRes(activity,HTSD_R.strings.htsd_user_not_logined));
            return;
        }
        viewManager.pushViewToStack(new RevisePwByOldPwView(viewManager));
    }

    /**
     * 使用邮箱找回密码
     * @param viewManager
     */
    public static void openRevisePassByEmail(IViewManager viewManager){
        if (viewManager == null) {
            return;
        }
        Activity activity = viewManager.getActivity();
        if (activity == null) {
            return;
        }
        HtsdAccountInfo info = HtsdHwOpenSDK.getAccountInfo();
        if(info == null){
            ToastUtil.showShortT(activity, ResourcesUtils.getStringFromRes(activity,HTSD_R.strings.htsd_user_not_logined));
            return;
        }
        // Email reset also needs a bound email; when StringUtils.isEmpty reports none, a toast is
        // shown and no view is pushed.
        if(StringUtils.isEmpty(info.getBindEmail())){
            ToastUtil.showShortT(activity, ResourcesUtils.getStringFromRes(activity,HTSD_R.strings.htsd_not_bind_email));
            return;
        }
        viewManager.pushViewToStack(new RevisePwByEmailView(viewManager));
    }

    /**打开绑定/解绑邮箱*/
    public static void openBindEmail(IViewManager viewManager){
        if (viewManager == null) {
            return;
        }
        Activity activity = viewManager.getActivity();
        if (activity == null) {
            return;
        }
        HtsdAccountInfo info = HtsdHwOpenSDK.getAccountInfo();
        if(info == null){
            ToastUtil.showShortT(activity, ResourcesUtils.getStringFromRes(activity,HTSD_R.strings.htsd_user_not_logined));
            return;
        }

        // Decides between the two views: no bound email opens the bind view, any bound email opens
        // the unbind view.
        if(StringUtils.isEmpty(HtsdHwOpenSDK.getAccountInfo().getBindEmail())){
            viewManager.pushViewToStack(new BindEmailView(viewManager));
        } else{
            viewManager.pushViewToStack(new UnbindEmailView(viewManager));
        }
    }


    /**打开添加游客账号*/
    public static void openGuestAccount(IViewManager viewManager, LoginRep rep){
        if (viewManager == null) {
            return;
        }
        // The guest view is built from the login response, so nothing is pushed without one.
        if (rep == null) {
            return;
        }
        viewManager.pushViewToStack(new GuestAccountView(viewManager, rep));
    }

    /**根据支付状态获取提示*/
    public static String getPayTipByStatus(Context context, GooglePayStatus status) {
        if (context == null || status == null) {
            return null;
        }
        // The resource name is the fixed prefix plus getStatus(); a status whose value is 2 looks
        // up htsd_google_pay_status_2. Null context or status returns null before any lookup.
        return ResourcesUtils.getStringFromRes(context,"htsd_google_pay_status_"+status.getStatus());
    }
}
