/*
 * Login dialog that shows SDK pages as a stack: each pushed BaseView becomes the content view, and
 * back pops the top page or, at the root, exits through HtsdHwOpenSDK. Login results arrive
 * through loginResult and guestLoginResult; a successful login notifies the ILoginResult callback
 * and clears every page. Dismissing drops the callback and the stack and unregisters the dialog
 * from HtsdHwOpenSDK, after which the null checks make pop, clear, permission and back handling do
 * nothing.
 */
package com.dorratia.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DimensionUtil;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.login.thirdlogin.FacebookManager;
import com.dorratia.sdk.login.thirdlogin.GoogleSignManager;
import com.dorratia.sdk.login.view.LoginHomeView;
import com.dorratia.sdk.other.ILoginResult;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;

import java.util.Stack;

public class LoginDialog extends Dialog implements IViewManager {

    private Activity activity;
    /**
     * The top of the stack is the visible page; dismiss sets this field to null.
     */
    private Stack<BaseView> vStack = new Stack<>();
    private ILoginResult loginResult;

    public LoginDialog(Activity activity) {
        super(activity, ResourcesUtils.getStyleId(activity, HTSD_R.styles.htsd_dialog));
        HtsdHwOpenSDK.getInstance().addView(this);
        this.activity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        int width = DimensionUtil.dip2px(activity, 310);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This 310dp-wide layout is replaced by the first page as soon as initView pushes it.
        setContentView(LayoutInflater.from(activity).inflate(
                ResourcesUtils.getLayoutId(activity, HTSD_R.layout.htsd_pay_type_list_view), null),
                layoutParams);

        initView();
    }

    protected void initView() {
        HtsdHwOpenSDK.getInstance().addView(this);
        pushViewToStack(new LoginHomeView(this));
    }

    public void setResultCallback(ILoginResult callback) {
        this.loginResult = callback;
    }

    /**
     * 处理登录/注册结果，并将数据回调给调用者
     */
    public void loginResult(LoginRep loginModel, String errorMsg) {
        // Success means resultCode equals HtsdResultCode.SUCCESS; a null model counts as a failure
        // and shows errorMsg.
        if (loginModel != null && loginModel.resultCode == HtsdResultCode.SUCCESS.getCode()) {

            if (loginResult != null) {
                loginResult.onLoginResult(loginModel);
            }
            // Runs after the callback and ends in dismiss, which also clears the callback
            // reference.
            clearAllView();

        } else {

            // A non-empty server message takes precedence over the errorMsg passed in.
            if (loginModel != null && !StringUtils.isEmpty(loginModel.msg)) {
                errorMsg = loginModel.msg;
            }
            ToastUtil.showShortT(activity, errorMsg);
        }
    }

    /**
     * 处理试玩结果
     */
    public void guestLoginResult(LoginRep loginModel, String errorMsg) {
        if (loginModel != null && loginModel.resultCode ==
                HtsdResultCode.SUCCESS.getCode()) {

            HtsdUtils.openGuestAccount(this, loginModel);

        } else {

            // Unlike loginResult, a non-null but empty message still replaces errorMsg here.
            if (loginModel != null && loginModel.msg != null) {
                errorMsg = loginModel.msg;
            }
            ToastUtil.showShortT(activity, errorMsg);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void pushViewToStack(BaseView baseView) {
        if (baseView == null) {
            return;
        }
        vStack.push(baseView);
        this.setContentView(baseView);
    }

    @Override
    public void popViewFromStack() {
        if (vStack == null) {
            return;
        }
        // A page whose canPop returns false stays. For example, with the stack [home, register],
        // back pops register, calls its onBack and shows home again.
        if (vStack.peek().canPop()) {
            BaseView pop = vStack.pop();
            pop.onBack();
            this.setContentView(vStack.peek());
        }
    }

    @Override
    public void clearAllView() {
        if (vStack == null) {
            return;
        }
        // Each page gets onBack, from the top down, before the dialog is dismissed.
        while (vStack.size() > 0) {
            BaseView pop = vStack.pop();
            pop.onBack();
        }
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the result by request code to the Google or Facebook manager; any other code is
        // ignored.
        if (GoogleSignManager.getInstance().getRequestCode() == requestCode) {
            GoogleSignManager.getInstance().setActivityResult(requestCode, resultCode, data);
        } else if (FacebookManager.getInstance().getRequestCode() == requestCode) {
            FacebookManager.getInstance().setActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (vStack != null) {
            // Only the visible page receives the permission result.
            vStack.peek().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // At the root page, back leaves through HtsdHwOpenSDK.exit instead of popping, so back
        // presses never empty the stack.
        if (vStack != null && vStack.size() == 1) {
            HtsdHwOpenSDK.getInstance().exit(activity);
        } else {
            popViewFromStack();
        }
    }

    @Override
    public void dismiss() {
        // Clearing loginResult first means no login result can be reported after dismissal.
        this.loginResult = null;
        this.vStack = null;
        HtsdHwOpenSDK.getInstance().removeView(this);
        super.dismiss();
    }

}
