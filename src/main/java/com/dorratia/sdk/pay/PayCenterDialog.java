/*
 * Shows a non-cancelable dialog that lists the payment methods allowed by a server switch and
 * starts the one the user picks. The caller supplies the order, the result listener and the switch
 * after construction. Each item click builds a PayWay for that method from the current order and
 * switch; its result goes through callbackPayResult to the listener, and then the dialog dismisses
 * itself. The close button, the back key and clearAllView all report CANCEL through the same path.
 * The dialog registers with the SDK singleton on creation and unregisters in dismiss, where it
 * also drops its order, listener, switch and activity.
 */
package com.dorratia.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdPayResult;
import com.dorratia.sdk.common.consts.HtsdPayType;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DialogUtils;
import com.dorratia.sdk.common.utils.DimensionUtil;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.other.IPayResult;
import com.dorratia.sdk.other.PayOrderParams;
import com.dorratia.sdk.pay.dao.PaySwitchRep;
import com.dorratia.sdk.pay.utils.PayWay;
import com.dorratia.sdk.utils.ResourcesUtils;

public class PayCenterDialog extends Dialog implements View.OnClickListener, IViewManager {
    private static String TAG = "PayActivity";
    private ImageButton closeBtn;
    private LinearLayout googlePayItem;
    private LinearLayout paypalPayItem;
    private LinearLayout mycardPayItem;
    private PaySwitchRep paySwitch;
    private IPayResult ipayResult;
    private PayOrderParams payOrderParams;
    private Dialog dialog;
    private Activity activity;

    public PayCenterDialog(Activity activity) {
        super(activity, ResourcesUtils.getStyleId(activity, HTSD_R.styles.htsd_alert_dialog_style));
        // Registered with the SDK singleton before anything else; the matching removeView happens
        // only in dismiss.
        HtsdHwOpenSDK.getInstance().addView(this);

        this.activity = activity;
        // Outside touches and the default back-key cancel are disabled; the back key is instead
        // routed to the overridden onBackPressed, which reports CANCEL.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Width is fixed at 310 dp in pixels, while the height wraps the items, so hiding methods
        // shrinks the dialog.
        int width = DimensionUtil.dip2px(activity, 310);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(activity).inflate(ResourcesUtils.getLayoutId(activity,
                HTSD_R.layout.htsd_pay_type_list_view), null);
        setContentView(view, layoutParam);

        // initView must follow setContentView, because it looks the items up in the inflated
        // layout.
        initView(activity);
        initData();
    }

    protected void initView(Context context) {
        closeBtn = (ImageButton) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.pay_center_closeBtn));
        closeBtn.setOnClickListener(this);
        googlePayItem = (LinearLayout) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.pay_center_googleItem));
        googlePayItem.setOnClickListener(this);
        mycardPayItem = (LinearLayout) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.pay_center_myCardItem));
        mycardPayItem.setOnClickListener(this);
        paypalPayItem = (LinearLayout) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.pay_center_paypalItem));
        paypalPayItem.setOnClickListener(this);
    }

    protected void initData() {
    }

    /**
     * Call this after construction, since it changes the visibility of views found in initView; a
     * null switch leaves every item as the layout declares it.
     */
    public void setPaySwitch(PaySwitchRep paySwitchRep) {
        this.paySwitch = paySwitchRep;
        updatePayTypeList();
    }

    /**
     * The order is read at click time, so it must be set before the user picks a method; a later
     * call replaces it for later clicks.
     */
    public void setPayOrder(PayOrderParams payOrderParams) {
        this.payOrderParams = payOrderParams;
    }

    public void setOnPayResult(IPayResult iPayResult) {
        this.ipayResult = iPayResult;
    }

    /**
     * Each of the three items is shown or removed from the layout (GONE, not INVISIBLE) according
     * to its own flag.
     */
    private void updatePayTypeList() {
        if (paySwitch != null) {
            if (paySwitch.getGoogle()) {
                googlePayItem.setVisibility(View.VISIBLE);
            } else {
                googlePayItem.setVisibility(View.GONE);
            }
            if (paySwitch.getMycard()) {
                mycardPayItem.setVisibility(View.VISIBLE);
            } else {
                mycardPayItem.setVisibility(View.GONE);
            }
            if (paySwitch.getPaypal()) {
                paypalPayItem.setVisibility(View.VISIBLE);
            } else {
                paypalPayItem.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Repeated taps are dropped, so one selection does not start two payments.
        if (HtsdUtils.isDoubleClick()) {
            return;
        }
        if (view == closeBtn) {
            onBackPressed();
        } else if (view == googlePayItem) {
            // The PayWay captures the order and switch as they are at this moment; its result is
            // routed back through callbackPayResult rather than straight to the caller.
            PayWay payWay = new PayWay.Builder(activity)
                    .setPayOrderParams(payOrderParams)
                    .setPayResult(new IPayResult() {
                        @Override
                        public void onPayResult(HtsdPayResult htsdPayResult) {
                            callbackPayResult(htsdPayResult);
                        }
                    })
                    .setPayType(HtsdPayType.GOOGLE_PAY)
                    .setPaySwitchRep(paySwitch)
                    .build();
            payWay.pay();
        } else if (view == mycardPayItem) {
            // Same flow as the Google item, with MYCARD_PAY as the type.
            PayWay payWay = new PayWay.Builder(activity)
                    .setPayOrderParams(payOrderParams)
                    .setPayResult(new IPayResult() {
                        @Override
                        public void onPayResult(HtsdPayResult htsdPayResult) {
                            callbackPayResult(htsdPayResult);
                        }
                    })
                    .setPayType(HtsdPayType.MYCARD_PAY)
                    .setPaySwitchRep(paySwitch)
                    .build();
            payWay.pay();
        } else if (view == paypalPayItem) {
            // Same flow again, with PAYPAL_PAY as the type.
            PayWay payWay = new PayWay.Builder(activity)
                    .setPayOrderParams(payOrderParams)
                    .setPayResult(new IPayResult() {
                        @Override
                        public void onPayResult(HtsdPayResult htsdPayResult) {
                            callbackPayResult(htsdPayResult);
                        }
                    })
                    .setPayType(HtsdPayType.PAYPAL_PAY)
                    .setPaySwitchRep(paySwitch)
                    .build();
            payWay.pay();
        }
    }

    /**
     * The listener is called before dismiss clears it. After dismissal ipayResult is null, so a
     * second result from any source is not forwarded.
     */
    private void callbackPayResult(HtsdPayResult result) {
        if (ipayResult != null) {
            ipayResult.onPayResult(result);
        }
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void payByPaypal(String orderInfo) {

    }

    public void payByGoogle(String orderInfo) {

    }

    @Override
    public void onBackPressed() {
        // Back reports CANCEL and dismisses instead of using the default cancel behavior.
        callbackPayResult(HtsdPayResult.CANCEL);
    }

    /**
     * This dialog keeps no view stack, so push and pop requests are ignored.
     */
    @Override
    public void pushViewToStack(BaseView view) {
    }

    @Override
    public void popViewFromStack() {
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Clearing the manager counts as a cancel: the listener gets CANCEL and the dialog closes.
     */
    @Override
    public void clearAllView() {
        this.onBackPressed();
    }

    @Override
    public void dismiss() {
        // State is cleared before super.dismiss, so the closed dialog keeps no reference to the
        // activity, listener or order, and removeView unregisters it from the SDK singleton.
        ipayResult = null;
        payOrderParams = null;
        paySwitch = null;
        activity = null;
        DialogUtils.cancelDialog(dialog);
        dialog = null;
        HtsdHwOpenSDK.getInstance().removeView(this);
        super.dismiss();
    }
}
