/*
 * A password-reset screen that proves the user's identity through the account's bound email.
 * Construction shows the masked email, fetches a captcha image and its uuid, and builds a
 * 60-second countdown. Asking for an email code sends the typed captcha together with the uuid
 * from the last captcha reply. On success, the countdown runs on the get-code button. Confirm
 * checks the new password, its repeat and the code, then posts the account, bound email, MD5 of
 * the password and code. Every HTTP callback hops to the Activity's UI thread before it touches
 * widgets or the `sendcoding` and `updating` flags.
 */
package com.dorratia.sdk.center.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DialogUtils;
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
import com.dorratia.sdk.vo.HtsdAccountInfo;

import org.json.JSONObject;

/**
 * Lives on the stack of the IViewManager passed in; that manager also supplies the Activity used
 * for layouts, toasts and UI-thread callbacks.
 */
public class RevisePwByEmailView extends BaseView {

    /**
     * Waiting dialog for the reset request; it is shown in checkInputPassword and closed by either
     * callback, or at once if the request JSON comes out empty.
     */
    private Dialog dialog;

    private EditText newPassTxt, renewPassTxt, imgCodeTxt, codeTxt;
    private ImageButton backBtn;

    private TextView emailTxt;

    private ImageView codeImg;
    private Button getCodeBtn, confirmBtn;

    /**
     * Built in initData but only started after a successful code send; onBack cancels it and sets
     * it to null.
     */
    private CountDownTimer timer;

    /**
     * Captcha id from the last successful image reply. It is sent with the code request so the
     * server can match the typed captcha to the image shown; optString leaves it empty if the
     * reply had no uuid.
     */
    private String uuid;
    /**
     * Stays null when there is no account or no bound email; checkInputPassword then refuses to
     * send.
     */
    private String bindEmail;

    /**
     * True from the moment a code request is posted until its reply or failure has been handled,
     * so a second tap only shows a toast.
     */
    private boolean sendcoding;
    /**
     * True while a captcha request is in flight; it blocks refreshes until updateImgCode clears
     * it.
     */
    private boolean updating;

    private IViewManager vManager;

    public RevisePwByEmailView(IViewManager viewManager) {
        super(viewManager.getActivity(), ResourcesUtils.getLayoutId(viewManager.getActivity(),
            HTSD_R.layout.htsd_revise_pw_by_email_view));
        vManager = viewManager;
        // initView must run before initData, because initData writes to emailTxt and the timer
        // writes to getCodeBtn.
        initView(viewManager.getActivity());
        initData();
    }

    /**
     * Looks each widget up by resource name through ResourcesUtils. Only the back button, captcha
     * image, get-code button and confirm button get this view as click listener; the text fields
     * are read when a button is pressed.
     */
    @Override protected void initView(Context context) {
        backBtn = (ImageButton) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_backBtn)
        );
        backBtn.setOnClickListener(this);
        emailTxt = (TextView) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_emailTxt)
        );
        newPassTxt = (EditText) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_newPassTxt)
        );
        renewPassTxt = (EditText) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_renewPassTxt)
        );
        imgCodeTxt = (EditText) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_imgCodeTxt)
        );
        codeImg = (ImageView) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_codeImg)
        );
        codeImg.setOnClickListener(this);
        codeTxt = (EditText) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_codeTxt)
        );

        getCodeBtn = (Button) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_getCodeBtn)
        );
        getCodeBtn.setOnClickListener(this);
        confirmBtn = (Button) findViewById(
            ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_byemail_confirmBtn)
        );
        confirmBtn.setOnClickListener(this);
    }

    private void initData() {
        HtsdAccountInfo accountInfo = HtsdHwOpenSDK.getAccountInfo();
        if (null != accountInfo && !StringUtils.isEmpty(accountInfo.getBindEmail())) {
            bindEmail = accountInfo.getBindEmail();
            // Masking keeps at most three characters before the @ and the whole domain. For
            // "abcdef@host", idx is 6, so the result is "abc*******@host"; for "ab@host", min(3,
            // 2) is 2, giving "ab*******@host".
            int idx = bindEmail.indexOf("@");
            String emailText = bindEmail.substring(0, Math.min(3, idx)) + "*******" + bindEmail.substring(idx);
            emailTxt.setText(emailText);
        }

        requestImgCode();

        final String msg = ResourcesUtils.getStringFromRes(getContext(),
            HTSD_R.strings.htsd_bind_email_next_get);
        // The 300 ms beyond 60 s makes the first tick, which comes as soon as the timer starts,
        // show (int)(60300 / 1000) = 60 rather than 59. Later ticks show 59, 58 and so on, and
        // onFinish puts the button back to its enabled orange state.
        timer = new CountDownTimer(60300, 1000) {

            @Override public void onTick(long millisUntilFinished) {
                if (null != getCodeBtn) {
                    getCodeBtn.setText((int) (millisUntilFinished / 1000) + msg);
                }
            }

            @Override public void onFinish() {
                String text = ResourcesUtils.getStringFromRes(getContext(),
                    HTSD_R.strings.htsd_bind_email_get_code);
                updateGetCodeBtnState(text, true, "#fca909");
                cancel();
            }
        };
    }

    /**
     * isDoubleClick drops rapid repeat taps before any branch runs; each branch returns, so a tap
     * triggers at most one action.
     */
    @Override public void onClick(View v) {
        if (null == v || HtsdUtils.isDoubleClick()) {
            return;
        }
        if (v == backBtn) {
            vManager.popViewFromStack();
            return;
        }
        if (v == codeImg) {
            requestImgCode();
            return;
        }
        if (v == getCodeBtn) {
            requestVerifyCode();
            return;
        }
        if (v == confirmBtn) {
            checkInputPassword();
            return;
        }
    }

    /**
     * Both callbacks end in updateImgCode, which clears updating. A network failure therefore
     * still unlocks refresh and passes null, so the old image stays.
     */
    private void requestImgCode() {
        if (updating) {
            return;
        }
        updating = true;
        String url = HtsdUrlConst.getImgCodeUrl();
        final Activity context = vManager.getActivity();
        HttpUtils.get(url, null, new Callback() {

            @Override public void onFailure(Request request, Exception e) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        String msg = ResourcesUtils.getStringFromRes(context,
                            HTSD_R.strings.htsd_network_error);
                        ToastUtil.showShortT(context, msg);
                        updateImgCode(null);
                    }
                });
            }

            @Override public void onResponse(final Response response) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        String responesStr = response.responseContent;
                        Result result = null;
                        if (!StringUtils.isEmpty(responesStr)) {
                            result = JsonUtil.parseJsonToObject(Result.class, responesStr);
                        }
                        updateImgCode(result);
                    }
                });
            }
        });
    }

    /**
     * An image is applied only when the code is SUCCESS and data is present. uuid is replaced even
     * if the img field is empty, and updating is cleared on every path, including failure.
     */
    private void updateImgCode(Result result) {
        if (null != result && result.resultCode == HtsdResultCode.SUCCESS.getCode()
            && null != result.data) {
            JSONObject json = result.data;
            String imgBase64 = json.optString("img");
            uuid = json.optString("uuid");
            if (!StringUtils.isEmpty(imgBase64)) {
                byte[] bytes = Base64.decode(imgBase64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                codeImg.setImageBitmap(bitmap);
            }
        }
        updating = false;
    }

    /**
     * The checks run in this order: a send already in flight, then a valid bound email, then a
     * non-empty captcha. Only after all three pass is the flag set and the button greyed, so a
     * rejected tap leaves the button usable.
     */
    private void requestVerifyCode() {
        if (sendcoding) {
            ToastUtil.showMsg(getContext(), HTSD_R.strings.htsd_bind_email_send_code);
            return;
        }
        String email = bindEmail;
        if (!StringUtils.isEmail(email)) {
            ToastUtil.showMsg(getContext(), HTSD_R.strings.htsd_bind_email_error_1);
            return;
        }
        String imgCode = imgCodeTxt.getText().toString();
        if (StringUtils.isEmpty(imgCode)) {
            ToastUtil.showMsg(getContext(), HTSD_R.strings.htsd_bind_email_error_2);
            return;
        }
        sendcoding = true;
        String text = ResourcesUtils.getStringFromRes(getContext(),
                HTSD_R.strings.htsd_bind_email_send_code);
        updateGetCodeBtnState(text, false, "#959595");

        // The "updatePassword" argument picks the email-code URL for this purpose rather than for
        // binding.
        String url = HtsdUrlConst.getSendCodeToEmailUrl("updatePassword");
        String reqJson = RequestJson.getSendCodeToEmailReqJson(email, imgCode, uuid).toString();
        final Activity context = vManager.getActivity();
        HttpUtils.post(url, reqJson, null, new Callback() {

            @Override public void onFailure(Request request, Exception e) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        String msg = ResourcesUtils.getStringFromRes(context,
                            HTSD_R.strings.htsd_bind_email_error_3);
                        ToastUtil.showShortT(context, msg);
                        // Passing null reuses the failure branch of the Result overload: it shows
                        // the default error toast, restores the button and clears sendcoding.
                        updateGetCodeBtnState(null);
                    }
                });
            }

            @Override public void onResponse(final Response response) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        String responesStr = response.responseContent;
                        Result result = null;
                        if (!StringUtils.isEmpty(responesStr)) {
                            result = JsonUtil.parseJsonToObject(Result.class, responesStr);
                        }
                        updateGetCodeBtnState(result);
                    }
                });
            }
        });
    }

    /**
     * On failure, it shows the server's msg if present, else a default, and re-enables the button
     * in orange. On success, it focuses the code field, shows "60" plus the suffix to match the
     * first tick, and starts the timer unless onBack has already nulled it. sendcoding is cleared
     * on both paths.
     */
    private void updateGetCodeBtnState(Result result) {
        String defaultMsg = ResourcesUtils.getStringFromRes(getContext(),
            HTSD_R.strings.htsd_bind_email_error_3);
        String text, hint;
        if (null == result || result.resultCode != HtsdResultCode.SUCCESS.getCode()) {
            if (null != result && !StringUtils.isEmpty(result.msg)) {
                hint = result.msg;
            } else {
                hint = defaultMsg;
            }
            text = ResourcesUtils.getStringFromRes(getContext(),
                HTSD_R.strings.htsd_bind_email_get_code);
            updateGetCodeBtnState(text, true, "#fca909");
        } else {
            hint = ResourcesUtils.getStringFromRes(getContext(),
                    HTSD_R.strings.htsd_bind_email_succ_1);
            text = ResourcesUtils.getStringFromRes(getContext(),
                    HTSD_R.strings.htsd_bind_email_next_get);
            codeTxt.requestFocus();
            updateGetCodeBtnState("60" + text, false, "#959595");
            if (null != timer) {
                timer.start();
            }
        }
        ToastUtil.showShortT(getContext(), hint);
        sendcoding = false;
    }

    /**
     * Color.parseColor takes the "#rrggbb" strings used by callers; orange marks an enabled button
     * and grey a disabled one.
     */
    private void updateGetCodeBtnState(String text, boolean enable, String color) {
        if (null != getCodeBtn) {
            getCodeBtn.setEnabled(enable);
            getCodeBtn.setClickable(enable);
            getCodeBtn.setText(text);
            getCodeBtn.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Checks run in order (logged in, bound email, new-password rules, matching repeat, non-empty
     * code), and the first failure stops with a toast and focuses the field at fault. The password
     * is sent only as its MD5, and the waiting dialog is shown before the request starts.
     */
    private void checkInputPassword() {
        HtsdAccountInfo accountInfo = HtsdHwOpenSDK.getAccountInfo();
        Context context = getContext();

        if (null == accountInfo) {
            ToastUtil.showMsg(context, HTSD_R.strings.htsd_user_not_logined);
            return;
        }

        if (StringUtils.isEmpty(bindEmail)) {
            ToastUtil.showMsg(context, HTSD_R.strings.htsd_not_bind_email);
            return;
        }

        String password = StringUtils.toString(newPassTxt.getText());
        String repassword = StringUtils.toString(renewPassTxt.getText());

        String check = Checker.checkRegisterPassword(password, context);
        if (check != Checker.IS_OK) {
            newPassTxt.requestFocus();
            ToastUtil.showShortT(context, check);
            return;
        }
        if (!repassword.equals(password)) {
            renewPassTxt.requestFocus();
            ToastUtil.showShortT(context,
                ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_repass_reg_error));
            return;
        }

        String code = codeTxt.getText().toString();
        if (StringUtils.isEmpty(code)) {
            String hint = ResourcesUtils.getStringFromRes(getContext(),
                    HTSD_R.strings.htsd_bind_email_error_4);
            ToastUtil.showShortT(getContext(), hint);
            return;
        }

        dialog = DialogUtils.showWaitingDialog(context);
        sendRevisePassword(accountInfo.getAccount(), Md5Utils.getMd5ByString(password), code);
    }

    /**
     * The request carries the account, bound email, hashed password and code. Both callbacks close
     * the dialog before anything else, so it never outlives the request.
     */
    private void sendRevisePassword(String account, String mdPassword, String code) {
        String reqJson = RequestJson.getRevisePassByEmailReqJson(account, bindEmail, mdPassword, code).toString();
        if (StringUtils.isEmpty(reqJson)) {
            DialogUtils.cancelDialog(dialog);
            return;
        }
        final Activity context = vManager.getActivity();
        HttpUtils.post(HtsdUrlConst.getRevisePassByEmailUrl(), reqJson, null, new Callback() {
            @Override public void onFailure(Request request, Exception e) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        DialogUtils.cancelDialog(dialog);
                        String msg = ResourcesUtils.getStringFromRes(context,
                            HTSD_R.strings.htsd_change_pass_msg_1);
                        ToastUtil.showShortT(context, msg);
                    }
                });
            }

            @Override public void onResponse(final Response response) {
                context.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        DialogUtils.cancelDialog(dialog);
                        String responesStr = response.responseContent;
                        LogUtils.d("sdk revise password response：" + responesStr);
                        Result result = null;
                        if (!StringUtils.isEmpty(responesStr)) {
                            result = JsonUtil.parseJsonToObject(Result.class, responesStr);
                        }
                        reviseResultBack(result);
                    }
                });
            }
        });
    }

    /**
     * A null result, from an empty or unparsable body, gets the default failure toast.
     * TOKEN_INVALID and SUCCESS both call logout, so a successful reset also ends the session. Any
     * other code shows the server's msg, or the default when msg is empty.
     */
    private void reviseResultBack(Result result) {
        String defaultMsg = ResourcesUtils.getStringFromRes(vManager.getActivity(),
            HTSD_R.strings.htsd_change_pass_msg_1);
        if (null == result) {
            ToastUtil.showShortT(vManager.getActivity(), defaultMsg);
            return;
        }
        String msg = "";
        if (result.resultCode == HtsdResultCode.TOKEN_INVALID.getCode()) {
            ToastUtil.showMsg(vManager.getActivity(), HTSD_R.strings.htsd_token_invalid);
            HtsdHwOpenSDK.getInstance().logout();
        } else if (result.resultCode == HtsdResultCode.SUCCESS.getCode()) {
            ToastUtil.showMsg(vManager.getActivity(), HTSD_R.strings.htsd_change_pass_msg_2);
            HtsdHwOpenSDK.getInstance().logout();
        } else {
            if (!StringUtils.isEmpty(result.msg)) {
                msg = result.msg;
            } else {
                msg = defaultMsg;
            }
            ToastUtil.showShortT(vManager.getActivity(), msg);
        }
    }

    @Override public void onBack() {
        // The countdown stops with the view; a code reply that comes later starts none.
        if (null != timer) {
            timer.cancel();
        }
        timer = null;
        super.onBack();
    }
}
