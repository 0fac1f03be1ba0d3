/*
 * Runs one Google Play in-app purchase at a time for the whole process through a single
 * BillingClient, and init must come first. launchBilling connects if needed and queries owned
 * purchases into consumeList. checkConsumeList drains that list one entry at a time: report the
 * token to the server, consume the purchase in Play, send the notify request, move on. With the
 * queue empty, querySkuDetails either starts the purchase flow for productId or, once the purchase
 * listener has cleared inPayment, ends the payment. Every end goes through payFinish, which resets
 * the per-payment state and hands one status to the stored callback.
 */
package com.dorratia.sdk.pay.googleplay;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.common.utils.RequestJson;
import com.dorratia.sdk.http.Callback;
import com.dorratia.sdk.http.HttpUtils;
import com.dorratia.sdk.http.Request;
import com.dorratia.sdk.http.Response;
import com.dorratia.sdk.pay.dao.PayOrderRep;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayManager {

    private static GooglePlayManager instance = null;

    private BillingClient billingClient;

    private Activity activity;
    private static String TAG = "GooglePlayManager：";
    private IGooglePlayCallBack payCallBack;
    private String productId;
    private String cpOrderNo;
    /**
     * Queue of PURCHASED purchases waiting to be reported and consumed; filled both by
     * queryPurchases and by the purchase listener, and only ever taken from the head.
     */
    private List<Purchase> consumeList;
    /**
     * True while a drain is running, so a second checkConsumeList call does not start a parallel
     * one; purchases added meanwhile are picked up by the running drain because checkNextPurchase
     * rereads the list.
     */
    private boolean consuming = false;
    /**
     * Set by launchBilling and cleared once Play reports the purchase result or payFinish runs;
     * querySkuDetails reads it to decide between buying and finishing.
     */
    private boolean inPayment = false;
    /**
     * Status reported when a drain ends after the purchase flow; reset to ERROR by launchBilling
     * and changed to SUCCESS only when a drained purchase carries the current cpOrderNo.
     */
    private GooglePayStatus paymentStatus;
    private int retryNum = 0;
    private GooglePlayManager() {
    }

    public static synchronized GooglePlayManager getInstance() {
        if (instance == null) {
            instance = new GooglePlayManager();
        }
        return instance;
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Cleared before anything else so that the drain below ends in querySkuDetails with
            // payFinish(paymentStatus) instead of launching another purchase.
            inPayment = false;
            LogUtils.d(TAG + "Purchases has finish,the responseCode is " + billingResult.getResponseCode());
            // An OK code with a null list falls to the final branch and reports ERROR; pending
            // purchases are not queued, only PURCHASED ones.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        LogUtils.d(TAG + productId + "purchase success");
                        if (!consumeList.contains(purchase))
                            consumeList.add(purchase);
                    }
                }
                // The new purchase goes through the same report-and-consume drain, and its account
                // id matching cpOrderNo is what makes the final status SUCCESS.
                checkConsumeList();
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                payFinish(GooglePayStatus.USER_CANCEL);
            } else {
                payFinish(GooglePayStatus.ERROR);
            }
        }

    };

    /**
     * 在activity中初始化，GooglePlay支付为平台级，单例模式即可
     *
     * @param activity
     */
    public void init(Activity activity) {
        this.activity = activity;
        /*a new BillingClient builder. Enable pending purchases*/
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        consumeList = new ArrayList<>();

    }

    /**
     * Returns true only when the client is already connected; otherwise it starts connecting and
     * returns false, and the setup callback then either calls queryPurchases itself or ends the
     * payment as DISCONNECTED.
     */
    private boolean startConnBilling() {
        retryNum = 0;
        if (!billingClient.isReady()) {
            LogUtils.d(TAG + "The BillingClient start to Connection");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtils.d(TAG + "The BillingClient connect is ok, start to queryPurchases");
                        queryPurchases();
                    } else {
                        LogUtils.d(TAG + "The BillingClient connect is fail, return billing fail");
                        payFinish(GooglePayStatus.DISCONNECTED);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    LogUtils.d(TAG + "The BillingClient connect is disconnected,connect again");
                    retryNum++;
                    if (retryNum > 2) {
                        retryNum = 0;
                        payFinish(GooglePayStatus.DISCONNECTED);
                    } else {
                        startConnBilling();
                    }
                }
            });
            return false;
        }
        return true;
    }
    /**
     * 需要购买时调用的接口
     *
     * @param rep
     * @param payCallBack
     */
    public void launchBilling(PayOrderRep rep, IGooglePlayCallBack payCallBack) {
        // A call made while a payment is in progress returns without invoking its callback, so
        // that caller gets no status.
        if (inPayment) {
            LogUtils.d(TAG + "billing is runing!");
            return;
        }
        LogUtils.d(TAG + "launchBilling");
        this.payCallBack = payCallBack;

        if (rep != null) {
            this.productId = rep.productId;
            this.cpOrderNo = rep.orderNo;
        } else {
            // Cleared so no product or order from an earlier launch carries over.
            this.productId = null;
            this.cpOrderNo = null;
        }
        // Before init there is no client, and payFinish reports UNINITIALIZED straight to the
        // callback because there is no activity to post to.
        if (activity == null || billingClient == null) {
            payFinish(GooglePayStatus.UNINITIALIZED);
            return;
        }
        inPayment = true;
        paymentStatus = GooglePayStatus.ERROR;
        if (startConnBilling()) {
            LogUtils.d(TAG + "The BillingClient is ready");
            queryPurchases();
        }
    }

    /**
     * Owned purchases are checked before every new purchase so that earlier ones left unconsumed
     * are reported and consumed first; whatever the query returns, the drain runs and eventually
     * reaches querySkuDetails.
     */
    private void queryPurchases() {
        LogUtils.d(TAG + "queryPurchases start");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseLists) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseLists != null) {
                    for (Purchase purchase : purchaseLists) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && !consumeList.contains(purchase)) {
                            consumeList.add(purchase);
                        }
                    }
                }
                checkConsumeList();
            }
        });
    }

    private void querySkuDetails() {
        // Once the purchase listener has cleared inPayment, the end of the drain is the end of the
        // payment, reported with paymentStatus.
        if (!inPayment) {
            payFinish(paymentStatus);
            return;
        }
        if (StringUtils.isEmpty(cpOrderNo)) {
            payFinish(GooglePayStatus.ORDER_UNAVAILABLE);
            return;
        }
        if (StringUtils.isEmpty(productId)) {
            payFinish(GooglePayStatus.ITEM_UNAVAILABLE);
            return;
        }
        LogUtils.d(TAG + "querySkuDetails start");
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails sku : skuDetailsList) {
                                // Only an exact id match launches the flow; an empty list or a
                                // failed query reports ITEM_UNAVAILABLE.
                                if (sku.getSku().equals(productId)) {
                                    LogUtils.d(TAG + "query Sku is success,go to purchase");
                                    buyPurchase(sku);
                                    return;
                                }
                            }
                        }
                        LogUtils.d(TAG + "querySkuDetails is fail, callback fail");
                        payFinish(GooglePayStatus.ITEM_UNAVAILABLE);
                    }
                });

    }

    private void buyPurchase(SkuDetails skuDetail) {
        LogUtils.d(TAG + "purchase start");
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail).setObfuscatedAccountId(cpOrderNo).build();
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // On a successful launch nothing more happens here; the outcome arrives in
        // purchasesUpdatedListener.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogUtils.d(TAG + "purchase launch fail");

            payFinish(GooglePayStatus.LAUNCH_BILLING_FAIL);
        }
    }

    private void checkConsumeList() {
        if (consuming) return;
        if (consumeList.size() > 0) {
            consuming = true;
            checkNextPurchase();
        } else {
            consuming = false;
            querySkuDetails();
        }
    }

    private void checkNextPurchase() {
        if (consumeList.size() <= 0) {
            consuming = false;
            querySkuDetails();
            return;
        }
        // Each purchase leaves the queue before its asynchronous steps start, and every outcome of
        // those steps calls back into this method, so the chain advances one purchase at a time.
        final Purchase purchase = consumeList.remove(0);
        AccountIdentifiers accountIds = purchase.getAccountIdentifiers();
        final String purchaseCpOrderNo;
        if (accountIds != null) {
            purchaseCpOrderNo = accountIds.getObfuscatedAccountId();
        } else {
            purchaseCpOrderNo = null;
        }
        // A purchase without an account id cannot be tied to an order, so it is skipped without
        // being consumed.
        if (StringUtils.isEmpty(purchaseCpOrderNo)) {
            checkNextPurchase();
            return;
        }
        // Other queued purchases are still processed but do not change the status of the current
        // payment.
        if (!StringUtils.isEmpty(cpOrderNo) && cpOrderNo.equals(purchaseCpOrderNo)) {
            paymentStatus = GooglePayStatus.SUCCESS;
        }
        String tokenJson = RequestJson.getUpdatePayOrderTokenJson(purchaseCpOrderNo, purchase.getOrderId(),
                purchase.getPurchaseToken(), purchase.getSkus().get(0)).toString();
        HttpUtils.post(HtsdUrlConst.getUpdatePayOrderTokenUrl(), tokenJson, null, new Callback() {
            @Override
            public void onFailure(Request request, Exception e) {
                checkNextPurchase();
            }

            @Override
            public void onResponse(Response response) {
                Result result = JsonUtil.parseJsonToObject(Result.class, response.responseContent);
                // The purchase is consumed only after the server accepts the token; on a failed
                // request or any other result code it stays unconsumed in Play, so a later
                // queryPurchases can return it again.
                if (result != null && result.resultCode == HtsdResultCode.SUCCESS.getCode()) {
                    consumeAsync(purchase, purchaseCpOrderNo);
                } else {
                    checkNextPurchase();
                }
            }
        });
    }


    /**
     * The cpOrderNo parameter is the purchase's own order number and shadows the field holding the
     * current payment's order.
     */
    private void consumeAsync(Purchase purchase, final String cpOrderNo) {
        LogUtils.d(TAG + "Purchases onConsume start, cpOrderNo ：" + cpOrderNo);
        if (purchase == null) {
            checkNextPurchase();
            return;
        }
        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        final ConsumeResponseListener consumeResponseListener
                = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // A failed consume skips the notify request and moves to the next purchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    sendPurchaseConsumeResult(cpOrderNo);
                } else {
                    checkNextPurchase();
                }
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    private void sendPurchaseConsumeResult(String cpOrderNo) {
        LogUtils.d(TAG + "Purchases consume success, cpOrderNo ：" + cpOrderNo);
        String notifyJson = RequestJson.getGooglePayNotifyJson(cpOrderNo).toString();
        // The notify response does not change the flow; success and failure both continue with the
        // next purchase.
        HttpUtils.post(HtsdUrlConst.getGooglePayNotifyUrl(), notifyJson, null, new Callback() {
            @Override
            public void onFailure(Request request, Exception e) {
                checkNextPurchase();
            }
            @Override
            public void onResponse(Response response) {
                checkNextPurchase();
            }
        });
    }

    private void payFinish(final GooglePayStatus status) {
        LogUtils.d(TAG + "Payment is finish, status : " + status);
        // The callback is taken and the field cleared first, so a later payFinish for the same
        // payment finds null and delivers nothing a second time.
        final IGooglePlayCallBack callBack = payCallBack;
        payCallBack = null;
        // Per-payment state is reset so the next launchBilling starts fresh and is not blocked by
        // inPayment.
        cpOrderNo = null;
        productId = null;
        retryNum = 0;
        inPayment = false;
        // not initialized yet: no activity to post to, report directly
        if (activity == null) {
            if (callBack != null)
                callBack.googlePayResult(status);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null)
                    callBack.googlePayResult(status);
            }
        });
    }
}
