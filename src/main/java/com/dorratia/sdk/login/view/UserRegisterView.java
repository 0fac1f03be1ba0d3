/*
 * Builds the account registration screen shown inside a view manager. It reads the name and two
 * password fields and checks them in order before any network call. If the checks pass, it shows a
 * waiting dialog, hashes the password with MD5 and posts a JSON request. The reply is handled on
 * the UI thread, where the waiting dialog is closed and the parsed result, with the stored hash
 * attached, is handed to the managing LoginDialog. A checkbox switches both password fields
 * between masked and visible text, and onBack detaches the listeners and drops the widget and
 * activity references.
 */
package com.dorratia.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DialogUtils;
import com.dorratia.sdk.common.utils.DimensionUtil;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.RequestJson;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.http.Callback;
import com.dorratia.sdk.http.HttpUtils;
import com.dorratia.sdk.http.Request;
import com.dorratia.sdk.http.Response;
import com.dorratia.sdk.login.LoginDialog;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.login.utils.Checker;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.Md5Utils;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;

/**
 * 注册弹出框
 */

public class UserRegisterView extends BaseView implements CompoundButton.OnCheckedChangeListener {
    public static String TAG = "UserRegisterView";
    private ImageButton backBtn;
    private EditText accountTxt;
    private EditText passwordTxt;
    private EditText rePasswordTxt;
    private CheckBox showPassBox;
    private Button registeBtn;
    private Activity activity;
    private Dialog waitDialog;
    /**
     * Hash of the last submitted password, kept so the response handler can attach it to the
     * parsed LoginRep; each new attempt overwrites it.
     */
    private String password_md5;
    private IViewManager viewManager;

    public UserRegisterView(IViewManager viewManager) {
        super(viewManager.getActivity(), ResourcesUtils.getLayoutId(viewManager.getActivity(), HTSD_R.layout.layout_user_register_view));
        // The field must be set before initView runs, because every id lookup there resolves
        // against this activity rather than the context argument.
        activity = viewManager.getActivity();
        this.viewManager = viewManager;
        initView(activity);
    }

    @Override
    protected LinearLayout.LayoutParams viewLayoutParams(Context context) {
        // Fixed 310 by 285 dp box, converted to pixels for the current screen.
        return new LinearLayout.LayoutParams(
                DimensionUtil.dip2px(context, 310),
                DimensionUtil.dip2px(context, 285));
    }

    @Override
    protected void initView(Context context) {
        backBtn = (ImageButton) findViewById(ResourcesUtils
                .getId(activity, HTSD_R.ids.register_backBtn));
        backBtn.setOnClickListener(this);
        accountTxt = (EditText) findViewById(ResourcesUtils.getId(activity, HTSD_R.ids.register_accountTxt));
        passwordTxt = (EditText) findViewById(ResourcesUtils.getId(activity, HTSD_R.ids.register_passwordTxt));
        rePasswordTxt = (EditText) findViewById(ResourcesUtils.getId(activity, HTSD_R.ids.register_rePasswordTxt));
        showPassBox = (CheckBox) findViewById(
                ResourcesUtils.getId(activity, HTSD_R.ids.register_pass_visibleBtn));
        showPassBox.setOnCheckedChangeListener(this);
        registeBtn = (Button) findViewById(ResourcesUtils.getId(activity, HTSD_R.ids.register_registerBtn));
        registeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // activity is null once onBack has run, so a click arriving after the view was left does
        // nothing.
        if (view == null || activity == null) {
            return;
        }
        // Repeated taps reported by HtsdUtils.isDoubleClick are dropped, so one tap cannot fire
        // two registration requests.
        if (HtsdUtils.isDoubleClick()) {
            return;
        }
        if (view.equals(backBtn)) {
            viewManager.popViewFromStack();
        } else if (view.equals(registeBtn)) {
            startRegister();
        }
    }

    /**
     * Validation stops at the first failure: the name first, then the password, then the
     * confirmation. Each failure focuses the offending field, shows a toast and sends nothing.
     */
    private void startRegister() {
        String userName = accountTxt.getText().toString();
        String toastMsg = Checker.checkRegisterUsername(userName, activity);
        // Checker returns its IS_OK constant on success; any other value is treated as the message
        // to show.
        if (toastMsg != Checker.IS_OK) {
            accountTxt.requestFocus();
            ToastUtil.showShortT(activity, toastMsg);
            return;
        }
        String password = passwordTxt.getText().toString();
        String rePassword = rePasswordTxt.getText().toString();
        toastMsg = Checker.checkRegisterPassword(password, activity);
        if (toastMsg != Checker.IS_OK) {
            passwordTxt.requestFocus();
            ToastUtil.showShortT(activity, toastMsg);
            return;
        }
        // Only the first password goes through Checker; the confirmation just has to equal it
        // exactly, including case and whitespace.
        if (!password.equals(rePassword)) {
            rePasswordTxt.requestFocus();
            String msg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_repass_reg_error);
            ToastUtil.showShortT(activity, msg);
            return;
        }
        // The waiting dialog is kept in the field so either network callback can close it.
        waitDialog = DialogUtils.showWaitingDialog(activity);
        // The request carries the MD5 hash rather than the typed text, and the same hash stays in
        // password_md5 for the reply handler.
        password_md5 = Md5Utils.getMd5ByString(password);
        sendUserRegister(userName, password_md5);
    }

    private void sendUserRegister(String userName, String passWord) {
        String jsonText = RequestJson.getUserRegisterReqJson(userName, passWord).toString();
        if (jsonText == null) {
            return;
        }
        // onBack clears the field, and the reply can come after the view was left.
        final Activity activity = this.activity;
        // Both callback branches post their work to the UI thread through the captured activity
        // before touching dialogs or toasts.
        HttpUtils.post(HtsdUrlConst.getUserRegisterUrl(), jsonText, null, new Callback() {
            @Override
            public void onFailure(Request request, Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure only closes the waiting dialog and shows the generic
                        // failure toast; the user stays on this view and can submit again.
                        DialogUtils.cancelDialog(waitDialog);
                        String msg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_account_register_fail);
                        ToastUtil.showShortT(activity, msg);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.cancelDialog(waitDialog);
                        String responseContent = response.responseContent;
                        LogUtils.d("sdk register response, responseContent is " + responseContent);
                        // An empty response body leaves loginRep null, and null is what gets
                        // passed on.
                        LoginRep loginRep = null;
                        if (!StringUtils.isEmpty(responseContent)) {
                            loginRep = JsonUtil.parseJsonToObject(LoginRep.class, responseContent);
                            loginRep.password_md5 = password_md5;
                        }
                        // The generic failure text is always supplied alongside whatever was
                        // parsed. The cast requires the view manager to be a LoginDialog; any
                        // other IViewManager would throw ClassCastException here.
                        String msg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_account_register_fail);
                        ((LoginDialog) viewManager).loginResult(loginRep, msg);
                    }
                });
            }
        });
    }

    /**
     * CheckBox 的点击事件监听器
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the show-password box is handled. When it is checked, both password fields use the
        // visible-password type; when unchecked, both go back to masked input. The label switches
        // between two string resources to match.
        if (button.equals(showPassBox)) {
            if (isChecked) {
                showPassBox.setText(ResourcesUtils.getStringId(activity, HTSD_R.strings.htsd_register_pw_invisible));
                passwordTxt.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                rePasswordTxt.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                showPassBox.setText(ResourcesUtils.getStringId(activity, HTSD_R.strings.htsd_register_pw_visible));
                passwordTxt.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                rePasswordTxt.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    @Override
    public void onBack() {
        // Listeners are detached before the references are nulled, so no click or check event
        // reaches this view afterwards. A pending HTTP callback still works, because it uses its
        // own captured activity.
        super.onBack();
        backBtn.setOnClickListener(null);
        showPassBox.setOnCheckedChangeListener(null);
        registeBtn.setOnClickListener(null);
        backBtn = null;
        accountTxt = null;
        passwordTxt = null;
        rePasswordTxt = null;
        showPassBox = null;
        registeBtn = null;
        activity = null;
        waitDialog = null;
    }
}
