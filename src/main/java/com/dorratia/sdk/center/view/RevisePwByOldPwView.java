/*
 * A change-password screen that checks the current password. Confirm validates the old password by
 * the login rules and the new one by the registration rules, and rejects a new password equal to
 * the old one or not matching its repeat. It then posts MD5 hashes of both with the session token
 * and shows a waiting dialog. The UI-thread callback closes the dialog and handles the result:
 * success or an invalid token logs out, and anything else shows the server's message.
 */
package com.dorratia.sdk.center.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.dao.Result;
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
import com.dorratia.sdk.login.utils.Checker;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.Md5Utils;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RevisePwByOldPwView extends BaseView {

    private ImageButton backBtn;
    /**
     * Shown in checkInputPassword and closed by both callbacks, or at once when the request JSON
     * is empty.
     */
    private Dialog waitDialog;

    private EditText oldPassTxt, newPassTxt, renewPassTxt;
    private Button confirmBtn;

    private IViewManager vManager;

    public RevisePwByOldPwView(IViewManager viewManager) {
        super(viewManager.getActivity(), ResourcesUtils.getLayoutId(viewManager.getActivity(),
            HTSD_R.layout.htsd_revise_pw_by_old_pw_view));
        vManager = viewManager;
        initView(viewManager.getActivity());
    }

    /**
     * The view is 310 dp wide, converted to pixels for this display, and its height wraps its
     * content.
     */
    @Override protected LinearLayout.LayoutParams viewLayoutParams(Context context) {
        return new LinearLayout.LayoutParams(DimensionUtil.dip2px(context, 310),
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the back and confirm buttons get click listeners; the three password fields are read
     * when confirm is tapped.
     */
    @Override protected void initView(Context context) {
        backBtn = (ImageButton) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.change_pass_backBtn)
        );
        backBtn.setOnClickListener(this);
        oldPassTxt = (EditText) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.change_pass_oldPassTxt)
        );
        newPassTxt = (EditText) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.change_pass_newPassTxt)
        );
        renewPassTxt = (EditText) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.change_pass_renewPassTxt)
        );
        confirmBtn = (Button) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.change_pass_confirmBtn)
        );
        confirmBtn.setOnClickListener(this);
    }

    /**
     * isDoubleClick drops rapid repeat taps; each branch returns, so one tap triggers at most one
     * action.
     */
    @Override public void onClick(View v) {
        if (null == v || HtsdUtils.isDoubleClick()) {
            return;
        }
        if (v == backBtn) {
            vManager.popViewFromStack();
            return;
        }
        if (v == confirmBtn) {
            checkInputPassword();
            return;
        }
    }

    /**
     * The order matters: the old password is checked first, then the new one against the
     * registration rules, then old equal to new, then the repeat. The first failure focuses its
     * field, shows a toast and stops. The equality test compares plain text before either value is
     * hashed.
     */
    private void checkInputPassword() {
        String oldPassword = StringUtils.toString(oldPassTxt.getText());
        String password = StringUtils.toString(newPassTxt.getText());
        String repassword = StringUtils.toString(renewPassTxt.getText());

        Context context = getContext();
        String check = Checker.checkLoginPassword(oldPassword, context);
        if (check != Checker.IS_OK) {
            oldPassTxt.requestFocus();
            ToastUtil.showShortT(context, check);
            return;
        }

        check = Checker.checkRegisterPassword(password, context);
        if (check != Checker.IS_OK) {
            newPassTxt.requestFocus();
            ToastUtil.showShortT(context, check);
            return;
        }
        if (oldPassword.equals(password)) {
            newPassTxt.requestFocus();
            ToastUtil.showShortT(context,
                ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_change_pass_msg_3));
            return;
        }
        if (!repassword.equals(password)) {
            renewPassTxt.requestFocus();
            ToastUtil.showShortT(context,
                ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_repass_reg_error));
            return;
        }

        waitDialog = DialogUtils.showWaitingDialog(context);
        // Both passwords are hashed here, so the plain text never reaches the request.
        sendRevisePassword(Md5Utils.getMd5ByString(oldPassword),
            Md5Utils.getMd5ByString(password));
    }

    private void sendRevisePassword(String oldMdPwd, String password) {
        String reqJson = RequestJson.getRevisePassByOldPassReqJson(oldMdPwd, password).toString();
        if (StringUtils.isEmpty(reqJson)) {
            DialogUtils.cancelDialog(waitDialog);
            return;
        }
        final Activity context = vManager.getActivity();
        // The session token is read from the current account info at send time and goes into a map
        // under the key "token", passed as the third argument of the post.
        Map<String, String> param = new HashMap<>();
        param.put("token", HtsdHwOpenSDK.getAccountInfo().getToken());
        HttpUtils.post(HtsdUrlConst.getRevisePassByOldUrl(), reqJson, param, new Callback() {
            @Override public void onFailure(Request request, Exception e) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        DialogUtils.cancelDialog(waitDialog);
                        String msg = ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_change_pass_msg_1);
                        ToastUtil.showShortT(context, msg);
                    }
                });
            }

            @Override public void onResponse(final Response response) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        DialogUtils.cancelDialog(waitDialog);
                        String responesStr = response.responseContent;
                        LogUtils.d("sdk revise password response：" + responesStr);
                        Result result = null;
                        if (!StringUtils.isEmpty(responesStr)) {
                            result = JsonUtil.parseJsonToObject(Result.class, responesStr);
                        }
                        // An empty response body leaves result null, which reviseResultBack
                        // answers with the default failure toast.
                        reviseResultBack(result);
                    }
                });
            }
        });
    }

    /**
     * TOKEN_INVALID and SUCCESS both show a toast and call logout, so a successful change also
     * ends the session. Any other code shows the server's msg, or the default failure text when
     * msg is empty.
     */
    private void reviseResultBack(Result result) {
        String defaultMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_change_pass_msg_1);
        if (null == result) {
            ToastUtil.showShortT(getContext(), defaultMsg);
            return;
        }
        String msg = "";
        if (result.resultCode == HtsdResultCode.TOKEN_INVALID.getCode()) {
            msg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_token_invalid);
            ToastUtil.showShortT(getContext(), msg);
            HtsdHwOpenSDK.getInstance().logout();
        } else if (result.resultCode == HtsdResultCode.SUCCESS.getCode()) {
            msg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_change_pass_msg_2);
            ToastUtil.showShortT(getContext(), msg);
            HtsdHwOpenSDK.getInstance().logout();
        } else {
            if (!StringUtils.isEmpty(result.msg)) {
                msg = result.msg;
            } else {
                msg = defaultMsg;
            }
            ToastUtil.showShortT(getContext(), msg);
        }
    }

    @Override public void onBack() {
        super.onBack();
        // The request callbacks use the Activity captured in a local before posting, and
        // reviseResultBack uses getContext, so none of them read vManager after it is cleared
        // here.
        vManager = null;
    }
}
