/*
 * Screen that binds an email to the account in three steps: load a captcha image with its uuid,
 * send a code to the email using the captcha text and uuid, then submit the email and code with
 * the account token. Each request goes through HttpUtils, and its callback posts to the UI thread,
 * parses the body into a Result (null when empty) and hands it to a matching update method. The
 * updating and sendcoding flags block overlapping captcha and code requests. A countdown timer
 * keeps the get-code button disabled after a code is sent, and onBack cancels the timer and
 * waiting dialog and drops vManager.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;
import com.dorratia.sdk.vo.HtsdAccountInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindEmailView extends BaseView {

    private IViewManager vManager;
    private ImageButton backBtn;
    private TextView emailTxt;
    private TextView imgCodeTxt;
    private ImageView codeImg;
    private Button getCodeBtn;
    private TextView codeTxt;
    private Button confirmBtn;

    /**
     * True while a captcha request is in flight; updateImgCode clears it for every outcome.
     */
    private boolean updating;
    /**
     * True while a code request is in flight; updateGetCodeBtnState(Result) clears it for every
     * outcome.
     */
    private boolean sendcoding;
    private Dialog dialog;
    /**
     * Started only after a successful code request; onBack cancels it and sets it to null.
     */
    private CountDownTimer timer;
    /**
     * Captcha id from the image response, sent with the code request so the server can match the
     * typed text to that image.
     */
    private String uuid;

    public BindEmailView(IViewManager viewManager) {
        super(viewManager.getActivity(), ResourcesUtils.getLayoutId(viewManager.getActivity(), HTSD_R.layout.htsd_bind_email_view));
        vManager = viewManager;
        initView(viewManager.getActivity());
        // initData asks for the first captcha image as soon as the view is built.
        initData();
    }

    @Override
    protected LinearLayout.LayoutParams viewLayoutParams(Context context) {
        return new LinearLayout.LayoutParams(DimensionUtil.dip2px(context, 310), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView(Context context) {
        backBtn = (ImageButton) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.bind_email_backBtn));
        backBtn.setOnClickListener(this);
        emailTxt = (TextView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.bind_email_emailTxt));
        imgCodeTxt = (TextView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.bind_email_imgCodeTxt));
        codeImg = (ImageView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.bind_email_codeImg));
        codeImg.setOnClickListener(this);
        codeTxt = (TextView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.bind_email_codeTxt));
        getCodeBtn = (Button) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.bind_email_getCodeBtn));
        getCodeBtn.setOnClickListener(this);
        confirmBtn = (Button) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.bind_email_confirmBtn));
        confirmBtn.setOnClickListener(this);
    }

    private void initData() {
        requestImgCode();
        final String msg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_next_get);
        // 60300 ms with 1000 ms ticks: the first tick shows 60300/1000 = 60 and the last about
        // 1300/1000 = 1, so the button counts 60 down to 1.
        timer = new CountDownTimer(60300, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getCodeBtn != null) {
                    // Whole seconds left, followed by the resource suffix.
                    getCodeBtn.setText((int) (millisUntilFinished / 1000) + msg);
                }
            }

            @Override
            public void onFinish() {
                String text = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_get_code);
                // When the countdown ends, the button is enabled again in orange with the normal
                // get-code text.
                updateGetCodeBtnState(text, true, "#fca909");
                cancel();
            }
        };
    }

    private void requestImgCode() {
        // Taps on the image while a request is pending are ignored.
        if (updating) {
            return;
        }
        updating = true;

        String url = HtsdUrlConst.getImgCodeUrl();

        // Captured before the request so the callbacks never need vManager, which onBack may clear
        // in the meantime.
        final Activity activity = vManager.getActivity();
        HttpUtils.get(url, null, new Callback() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Views are only touched on the UI thread, so each callback posts its work there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_network_error);
                        ToastUtil.showShortT(activity, msg);
                        // Passing null keeps the old image and only clears the updating flag.
                        updateImgCode(null);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String data = response.responseContent;
                        Result result = null;
                        if (!StringUtils.isEmpty(data)) {
                            result = JsonUtil.parseJsonToObject(Result.class, data);
                        }
                        updateImgCode(result);
                    }
                });
            }
        });
    }

    private void updateImgCode(Result data) {
        // The image changes only on a success code with a data object; in every other case the old
        // image stays.
        if (data != null && data.resultCode == HtsdResultCode.SUCCESS.getCode() && data.data != null) {
            String codeImgData = data.data.optString("img");
            // optString gives an empty string for a missing key, so uuid is overwritten on every
            // successful reply.
            uuid = data.data.optString("uuid");
            if (!StringUtils.isEmpty(codeImgData)) {
                // The img field is base64 text that is decoded into the image bytes.
                byte[] bs = Base64.decode(codeImgData, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                codeImg.setImageBitmap(bitmap);
            }
        }
        updating = false;
    }

    private void requestVerifyCode() {
        // While a send is pending, another tap just shows the sending message again.
        if (sendcoding) {
            String toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_send_code);
            ToastUtil.showShortT(getContext(), toastMsg);
            return;
        }
        String email = emailTxt.getText().toString();
        // The email format is checked first, then whether captcha text was typed; a failed check
        // returns before sendcoding is set.
        if (!StringUtils.isEmail(email)) {
            String toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_error_1);
            ToastUtil.showShortT(getContext(), toastMsg);
            return;
        }
        String code = imgCodeTxt.getText().toString();
        if (StringUtils.isEmpty(code)) {
            String toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_error_2);
            ToastUtil.showShortT(getContext(), toastMsg);
            return;
        }

        sendcoding = true;
        String text = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_send_code);
        // The button is disabled and turned grey before the request, so no second send can start.
        updateGetCodeBtnState(text, false, "#959595");

        String url = HtsdUrlConst.getSendCodeToEmailUrl("bindEmail");

        final Activity activity = vManager.getActivity();
        // The body carries the email, the captcha text and the uuid from the last image; no
        // headers are sent.
        HttpUtils.post(url, RequestJson.getSendCodeToEmailReqJson(email, code, uuid).toString(), null, new Callback() {
            @Override
            public void onFailure(Request request, Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_bind_email_error_3);
                        ToastUtil.showShortT(activity, msg);
                        // A null result leads to the failure branch, which re-enables the button.
                        updateGetCodeBtnState(null);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String data = response.responseContent;
                        Result result = null;
                        if (!StringUtils.isEmpty(data)) {
                            result = JsonUtil.parseJsonToObject(Result.class, data);
                        }
                        updateGetCodeBtnState(result);
                    }
                });
            }
        });
    }

    private void updateGetCodeBtnState(Result result) {
        String toastMsg = null;
        String textMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_error_3);
        // On success the code field gets focus and the button shows 60 disabled until the timer
        // takes over; on failure the server's msg is shown if present, otherwise the generic
        // error, and the button is enabled again.
        if (result != null && result.resultCode == HtsdResultCode.SUCCESS.getCode()) {
            toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_succ_1);
            String temp = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_next_get);
            // Shows the same value as the timer's first tick, so the label does not jump when the
            // countdown starts.
            textMsg = "60" + temp;
            codeTxt.requestFocus();
            updateGetCodeBtnState(textMsg, false, "#959595");
            // onBack clears the timer when the view was left before the reply came.
            if (timer != null) {
                timer.start();
            }
        } else {
            toastMsg = textMsg;
            if (result != null && !StringUtils.isEmpty(result.msg)) {
                toastMsg = result.msg;
            }
            updateGetCodeBtnState(ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_get_code), true, "#fca909");
        }
        ToastUtil.showShortT(getContext(), toastMsg);
        // Cleared in both branches; after a success the disabled button, not this flag, blocks
        // resending until the countdown ends.
        sendcoding = false;
    }

    private void updateGetCodeBtnState(String text, boolean enable, String color) {
        if (getCodeBtn != null) {
            getCodeBtn.setEnabled(enable);
            getCodeBtn.setClickable(enable);
            getCodeBtn.setText(text);
            // The colour strings are hex values read by Color.parseColor.
            getCodeBtn.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Only the email format and the code field are checked here; the captcha step is not checked
     * again.
     */
    private void requestBindEmail() {
        String email = emailTxt.getText().toString();
        if (!StringUtils.isEmail(email)) {
            String toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_error_1);
            ToastUtil.showShortT(getContext(), toastMsg);
            return;
        }
        String verifyCode = codeTxt.getText().toString();
        if (StringUtils.isEmpty(verifyCode)) {
            String toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_error_4);
            ToastUtil.showShortT(getContext(), toastMsg);
            return;
        }

        // Kept so both updateBindEmailResult and onBack can close it.
        dialog = DialogUtils.showWaitingDialog(vManager.getActivity());

        String url = HtsdUrlConst.getBindEmailUrl();
        String json = RequestJson.getBindEmailReqJson(email, verifyCode).toString();
        Map<String, String> head = new HashMap<String, String>();
        // The server identifies the account by the current session token in the header.
        head.put("token", HtsdHwOpenSDK.getAccountInfo().getToken());

        final Activity activity = vManager.getActivity();
        HttpUtils.post(url, json, head, new Callback() {
            @Override
            public void onFailure(Request request, Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_bind_email_error_5);
                        ToastUtil.showShortT(activity, msg);
                        updateBindEmailResult(null);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String data = response.responseContent;
                        Result result = null;
                        if (!StringUtils.isEmpty(data)) {
                            result = JsonUtil.parseJsonToObject(Result.class, data);
                        }
                        updateBindEmailResult(result);
                    }
                });
            }
        });
    }

    private void updateBindEmailResult(Result result) {
        // The waiting dialog closes first, whatever the outcome.
        DialogUtils.cancelDialog(dialog);
        dialog = null;

        String toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_error_5);
        if (result != null && result.resultCode == HtsdResultCode.SUCCESS.getCode()) {
            toastMsg = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_succ_2);
            HtsdAccountInfo info = HtsdHwOpenSDK.getAccountInfo();
            if (result.data != null && info != null) {
                // The bound address from the reply is stored in the shared account info; a missing
                // key stores an empty string.
                String bindEmail = result.data.optString("bindEmail");
                info.setBindEmail(bindEmail);
            }
            // When the manager is UserCenterDialog, popping calls onBack here, which clears
            // vManager and the timer. A view already left has nothing to pop.
            if (vManager != null) {
                vManager.popViewFromStack();
            }
        } else {
            if (result != null && !StringUtils.isEmpty(result.msg)) {
                toastMsg = result.msg;
            }
        }
        // The toast uses the view's own context, so it still works after the view was popped.
        ToastUtil.showShortT(getContext(), toastMsg);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Taps that come too close together are dropped.
        if (HtsdUtils.isDoubleClick()) {
            return;
        }
        if (v == backBtn) {
            vManager.popViewFromStack();
        } else if (v == codeImg) {
            requestImgCode();
        } else if (v == getCodeBtn) {
            requestVerifyCode();
        } else if (v == confirmBtn) {
            requestBindEmail();
        }
    }

    @Override
    public void onBack() {
        // Runs when the manager pops this view or dismisses the dialog, and releases the timer,
        // manager and dialog before BaseView's own cleanup.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        vManager = null;
        DialogUtils.cancelDialog(dialog);
        dialog = null;
        super.onBack();
    }
}
