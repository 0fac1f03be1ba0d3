/*
 * Runs one purchase built from a Builder that supplies the activity, order parameters, pay type,
 * result callback and pay switch. pay checks the Google switch, then posts the order parameters as
 * JSON to the order URL for the pay type while a waiting dialog is shown. A valid order of the
 * Google type is handed to GooglePlayManager.launchBilling, and its status is mapped to an
 * HtsdPayResult. HTTP and billing callbacks move onto the UI thread before showing toasts or
 * reporting. Except for a null pay type or missing order parameters, each path ends in
 * callbackPayResult, which notifies the caller and closes the dialog.
 */
package com.dorratia.sdk.pay.utils;

import android.app.Activity;
import android.app.Dialog;

import com.dorratia.sdk.common.consts.HtsdPayResult;
import com.dorratia.sdk.common.consts.HtsdPayType;
import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DialogUtils;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.http.Callback;
import com.dorratia.sdk.http.HttpUtils;
import com.dorratia.sdk.http.Request;
import com.dorratia.sdk.http.Response;
import com.dorratia.sdk.other.IPayResult;
import com.dorratia.sdk.other.PayOrderParams;
import com.dorratia.sdk.pay.dao.PayOrderRep;
import com.dorratia.sdk.pay.dao.PaySwitchRep;
import com.dorratia.sdk.pay.googleplay.GooglePayStatus;
import com.dorratia.sdk.pay.googleplay.GooglePlayManager;
import com.dorratia.sdk.pay.googleplay.IGooglePlayCallBack;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;

/**
 * 支付类
 */
public class PayWay {
    /**
     * 触发支付activity
     */
    private final Activity activity;
    /**
     * 支付参数
     */
    private final PayOrderParams payOrderParams;
    /**
     * 支付回调接口
     */
    private final IPayResult payResult;
    /**
     * 支付开关信息
     */
    private final PaySwitchRep paySwitch;
    /**
     * 支则方式
     */
    private final HtsdPayType payType;
    /**
     * 支付过程加载
     */
    private Dialog dialog;

    /**
     * Every setter is optional and unset values stay null; build does no checks, and the resulting
     * PayWay checks the switch, pay type and parameters only when paying.
     */
    public static class Builder {
        private PayOrderParams payOrderParams;
        private IPayResult payResult;
        private PaySwitchRep paySwitchRep;
        private Activity activity;
        private HtsdPayType payType;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPayOrderParams(PayOrderParams payOrderParams) {
            this.payOrderParams = payOrderParams;
            return this;
        }

        public Builder setPayType(HtsdPayType payType) {
            this.payType = payType;
            return this;
        }

        public Builder setPayResult(IPayResult payResult) {
            this.payResult = payResult;
            return this;
        }

        public Builder setPaySwitchRep(PaySwitchRep paySwitchRep) {
            this.paySwitchRep = paySwitchRep;
            return this;
        }

        public PayWay build() {
            return new PayWay(this);
        }
    }

    /**
     * Takes the builder's values once, so later builder changes do not affect this instance.
     */
    private PayWay(Builder builder) {
        activity = builder.activity;
        payOrderParams = builder.payOrderParams;
        payType = builder.payType;
        payResult = builder.payResult;
        paySwitch = builder.paySwitchRep;
    }

    public void pay() {
        // Only the Google flag is checked, whatever payType is; a missing switch counts as off and
        // reports NOT_SUPPORTED_PAY.
        if (paySwitch != null && paySwitch.getGoogle()) {
            requestOrderNOByParam(payType);
        } else {
            ToastUtil.showMsg(activity, HTSD_R.strings.htsd_pay_error_3);
            callbackPayResult(HtsdPayResult.NOT_SUPPORTED_PAY);
        }
    }


    /**
     * 获取订单号
     *
     * @param payType
     */
    private void requestOrderNOByParam(HtsdPayType payType) {
        // A null pay type returns with no toast, no dialog and no callback, so the caller never
        // hears a result.
        if (payType == null) {
            return;
        }

        // Missing parameters show a toast but do not call payResult.
        if (payOrderParams == null) {
            ToastUtil.showMsg(activity, HTSD_R.strings.htsd_pay_error_1);
            return;
        }

        String params = payOrderParams.buildJson().toString();
        String orderUrl = HtsdUrlConst.getReqOrderNOUrl(payType);

        // Closed later by callbackPayResult, which each response branch reaches.
        dialog = DialogUtils.showWaitingDialog(activity);

        HttpUtils.post(orderUrl, params, null, new Callback() {
            @Override
            public void onFailure(Request request, Exception e) {
                // The HTTP callback may not be on the UI thread, so the toast and result are
                // posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(activity, HTSD_R.strings.htsd_pay_error_4);
                        callbackPayResult(HtsdPayResult.CREATE_ORDER_FAIL);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String data = response.responseContent;
                        LogUtils.d("sdk pay order response:" + data);
                        PayOrderRep orderRep = null;
                        // An empty body leaves orderRep null, which leads to the failure branch
                        // below.
                        if (!StringUtils.isEmpty(data)) {
                            orderRep = JsonUtil.parseJsonToObject(PayOrderRep.class, data);
                        }
                        // An order counts only if it parsed and its resultCode equals the code of
                        // HtsdResultCode.SUCCESS.
                        if (orderRep != null && orderRep.resultCode == HtsdResultCode.SUCCESS.getCode()) {
                            sdkOrderResult(orderRep);
                        } else {
                            String msg = null;
                            // The server's message is preferred; without one, the local
                            // order-error string is shown.
                            if (orderRep != null && !StringUtils.isEmpty(orderRep.msg)) {
                                msg = orderRep.msg;
                            } else {
                                msg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_pay_error_4);
                            }
                            ToastUtil.showShortT(activity, msg);
                            callbackPayResult(HtsdPayResult.CREATE_ORDER_FAIL);
                        }
                    }
                });
            }
        });
    }


    /**
     * 获取订单结果
     *
     * @param rep
     */
    private void sdkOrderResult(final PayOrderRep rep) {
        // Checks run in order: a missing pay type or order number gives CREATE_ORDER_FAIL first;
        // for example an order with a number but an empty productId then gives NO_PRODUCT_ID.
        if (rep == null || StringUtils.isEmpty(rep.payType) || StringUtils.isEmpty(rep.orderNo)) {
            ToastUtil.showMsg(activity, HTSD_R.strings.htsd_pay_error_4);
            callbackPayResult(HtsdPayResult.CREATE_ORDER_FAIL);
            return;
        }
        if (StringUtils.isEmpty(rep.productId)) {
            ToastUtil.showMsg(activity, HTSD_R.strings.htsd_pay_error_5);
            callbackPayResult(HtsdPayResult.NO_PRODUCT_ID);
            return;
        }
        // Billing starts only when the server's pay type string equals GOOGLE_PAY's; any other
        // type reports NOT_SUPPORTED_PAY.
        if (HtsdPayType.GOOGLE_PAY.getType().equals(rep.payType)) {
            GooglePlayManager.getInstance().launchBilling(rep, new IGooglePlayCallBack() {
                @Override
                public void googlePayResult(final GooglePayStatus status) {
                    // With no activity the result is dropped, so no callback is made and the
                    // dialog is not closed.
                    if (activity == null) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A status tip is shown only for a non-null status.
                            if (status != null) {
                                ToastUtil.showShortT(activity, HtsdUtils.getPayTipByStatus(activity, status));
                            }
                            // SUCCESS maps to SUCCESS and USER_CANCEL to CANCEL; any other status,
                            // including null, stays FAIL.
                            HtsdPayResult resResult = HtsdPayResult.FAIL;
                            if (status == GooglePayStatus.SUCCESS) {
                                resResult = HtsdPayResult.SUCCESS;
                            } else if (status == GooglePayStatus.USER_CANCEL) {
                                resResult = HtsdPayResult.CANCEL;
                            }
                            callbackPayResult(resResult);
                        }

                    });
                }
            });
        } else {
            ToastUtil.showMsg(activity, HTSD_R.strings.htsd_pay_error_6);
            callbackPayResult(HtsdPayResult.NOT_SUPPORTED_PAY);
        }
    }

    /**
     * 支付结果回调
     *
     * @param payResultCode
     */
    private void callbackPayResult(HtsdPayResult payResultCode) {
        // A null callback is skipped, but the dialog is still closed; on pay's switch-off branch
        // no dialog has been shown, so dialog is still null there.
        if (payResult != null) {
            payResult.onPayResult(payResultCode);
        }
        DialogUtils.cancelDialog(dialog);
    }

}
