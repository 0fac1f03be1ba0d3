/*
 * Drives GooglePlayManager against PaidBilling, a BillingClient subclass put into the manager's
 * private billingClient field by reflection after SDK init. Launches then end in purchases the
 * tests control. Every billing callback is posted to the main looper, so results appear only once
 * that looper runs. The tests follow a paid order from the JS "pay" message through the server
 * report, consume, notification and analytics events. They also cover the queue, which reports
 * earlier owned purchases before the current one.
 */
package com.dorratia.sdk.pay.googleplay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorratia.sdk.pay.dao.PayOrderRep;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velbevia.gp.GameHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubhost.Launcher;
import stubhost.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GooglePlayManagerTest extends GameHarness {
    /**
     * PAY wraps this order as a string inside a "pay" message's data field, so its quotes are
     * escaped with backslashes. PayJobsTest imports PAY.
     */
    static final String ORDER = "{\"areaId\":\"1\",\"areaName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,"
            + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productDescribe\":\"gems\",\"vipGrade\":\"0\",\"extension\":\"x\","
            + "\"amount\":499,\"gameOrderNo\":\"G1\",\"timestamp\":1700000000,\"sign\":\"s\"}";
    public static final String PAY = "{\"key\":\"pay\",\"data\":\"" + ORDER.replace("\"", "\\\"") + "\"}";

    /** Test-only paid billing: answers on the main thread as Play does; the purchase carries the order number it was given. */
    static class PaidBilling extends BillingClient {
        /**
         * owned holds the purchases not yet consumed. consumed records tokens in the order they
         * were consumed.
         */
        final List<Purchase> owned = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        /**
         * Tests change launchCode to make the next launch end with another response, such as a
         * cancel that passes no purchase list.
         */
        int launchCode = BillingClient.BillingResponseCode.OK;
        String launchToken = "tok-paid";
        private final PurchasesUpdatedListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());

        PaidBilling(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        static Purchase purchase(String orderNo, String token) throws Exception {
            JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.velbevia.gp")
                    .put("productIds", new JSONArray().put("gem_60")).put("purchaseToken", token).put("purchaseState", 1);
            if (orderNo != null) {
                json.put("obfuscatedAccountId", orderNo);
            }
            return new Purchase(json.toString(), "sig");
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Reads cpOrderNo when the launch is called, before the posted callback runs, so the
            // purchase carries the number of the order being launched.
            final String orderNo = (String) field(GooglePlayManager.getInstance(), "cpOrderNo");
            // Only an OK code adds a purchase, both to owned and to the list given to the
            // listener; any other code passes a null list.
            main.post(() -> {
                try {
                    List<Purchase> list = null;
                    if (launchCode == BillingClient.BillingResponseCode.OK) {
                        owned.add(purchase(orderNo, launchToken));
                        list = Collections.singletonList(owned.get(owned.size() - 1));
                    }
                    listener.onPurchasesUpdated(result(launchCode), list);
                } catch (Exception e) {
                    // Rethrows unchecked because the lambda cannot throw the checked exception
                    // that purchase declares.
                    throw new IllegalStateException(e);
                }
            });
            return result(BillingClient.BillingResponseCode.OK);
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
            // Copies owned at query time, so a consume after the query leaves the posted list
            // unchanged.
            final List<Purchase> now = new ArrayList<>(owned);
            main.post(() -> l.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), now));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            main.post(() -> {
                try {
                    // Answers for the first requested SKU only, at a fixed price of $4.99 USD.
                    SkuDetails sku = new SkuDetails("{\"productId\":\"" + params.getSkusList().get(0)
                            + "\",\"type\":\"inapp\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}");
                    l.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(sku));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            consumed.add(params.getPurchaseToken());
            // Drops the purchase from owned at once, so any later query no longer returns it.
            owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            main.post(() -> l.onConsumeResponse(result(BillingClient.BillingResponseCode.OK), params.getPurchaseToken()));
        }

        @Override
        public void startConnection(BillingClientStateListener l) {
            main.post(() -> l.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK)));
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public int getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(BillingClient.BillingResponseCode.OK);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String type) {
            return new Purchase.PurchasesResult(result(BillingClient.BillingResponseCode.OK), new ArrayList<>(owned));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        }

        @Override
        public void endConnection() {
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {
        }

        @Override
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        }
    }

    /**
     * Reads a field declared on target's own class, including private ones. Any reflection failure
     * becomes an IllegalStateException.
     */
    static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the paid billing into the manager that SDK init set up. */
    static PaidBilling paidBilling() throws Exception {
        GooglePlayManager manager = GooglePlayManager.getInstance();
        // Reuses the manager's own purchasesUpdatedListener so launch results reach the manager.
        // This must run after start(), once init has set the manager up.
        PaidBilling billing = new PaidBilling((PurchasesUpdatedListener) field(manager, "purchasesUpdatedListener"));
        Field f = GooglePlayManager.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        f.set(manager, billing);
        return billing;
    }

    /** Job 10: a paid purchase is reported with its token, consumed, notified; JS gets 0 and the purchase events go out. */
    @Test
    public void paidPurchaseIsReportedConsumedNotifiedAndTracked() throws Exception {
        start();
        registerAndLogin("payer01", "secret123");
        PaidBilling billing = paidBilling();
        // Clears earlier log lines so that awaitLog sees only what this pay writes.
        ShadowLog.clear();

        js(PAY);

        assertEquals(1, server.orders.size());
        StubServer.Order order = server.orders.values().iterator().next();
        // The order holds the purchase's token and Google order number, the server was notified,
        // and the token was consumed exactly once.
        assertEquals("tok-paid", order.purchaseToken);
        assertEquals("GPA.tok-paid", order.googleOrderNo);
        assertTrue(order.notified);
        assertEquals(Collections.singletonList("tok-paid"), billing.consumed);
        assertEquals(0, answer("pay").getIntValue("data"));
        assertTrue(FirebaseAnalytics.getInstance(activity).loggedEvents.contains("in_app_purchase"));
        // AppsFlyer answers its send on its own thread; HtsdAppsflyerAnalytics logs that answer.
        assertTrue(awaitLog("appsflyerEvent eventName:af_purchase "));
    }

    /**
     * The queue: owned purchases are reported; only those the server accepts are consumed and notified;
     * one without an account id is skipped; the current order's purchase gives SUCCESS; a cancel gives USER_CANCEL.
     */
    @Test
    public void queueReportsOwnedPurchasesAndConsumesOnlyAccepted() throws Exception {
        start();
        PaidBilling billing = paidBilling();
        // OLD1 and NOW1 exist on the server but UNKNOWN does not, so the purchase with tok-refused
        // is refused and never consumed.
        StubServer.Order old = new StubServer.Order();
        old.orderNo = "OLD1";
        server.orders.put(old.orderNo, old);
        StubServer.Order current = new StubServer.Order();
        current.orderNo = "NOW1";
        server.orders.put(current.orderNo, current);
        billing.owned.add(PaidBilling.purchase("OLD1", "tok-old"));
        billing.owned.add(PaidBilling.purchase(null, "tok-anon"));
        billing.owned.add(PaidBilling.purchase("UNKNOWN", "tok-refused"));
        final List<GooglePayStatus> results = new ArrayList<>();

        // Launching NOW1 first works through the owned purchases: tok-old is accepted, tok-anon is
        // skipped and tok-refused is refused. The new tok-paid then completes NOW1, so consumed
        // reads tok-old, tok-paid and the callback gets a single SUCCESS.
        GooglePlayManager.getInstance().launchBilling(rep("NOW1"), results::add);
        Launcher.settle();

        assertEquals(Collections.singletonList(GooglePayStatus.SUCCESS), results);
        assertEquals("tok-old", old.purchaseToken);
        assertTrue(old.notified);
        assertEquals("tok-paid", current.purchaseToken);
        assertTrue(current.notified);
        assertEquals(Arrays.asList("tok-old", "tok-paid"), billing.consumed);

        StubServer.Order next = new StubServer.Order();
        next.orderNo = "NOW2";
        server.orders.put(next.orderNo, next);
        // A cancelled launch adds no purchase. NOW2 gets no token or notice, nothing more is
        // consumed, and the second result is USER_CANCEL.
        billing.launchCode = BillingClient.BillingResponseCode.USER_CANCELED;
        GooglePlayManager.getInstance().launchBilling(rep("NOW2"), results::add);
        Launcher.settle();

        assertEquals(GooglePayStatus.USER_CANCEL, results.get(1));
        assertNull(next.purchaseToken);
        assertFalse(next.notified);
        assertEquals(2, billing.consumed.size());
    }

    /**
     * Polls the HTSD_SDK log tag up to 100 times, 50 ms apart, which is about five seconds in all,
     * because the AppsFlyer answer is logged from another thread.
     */
    private static boolean awaitLog(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HTSD_SDK")) {
                if (item.msg.startsWith(prefix)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Builds the order answer that launchBilling takes, with only the order number, product and
     * google pay type set.
     */
    private static PayOrderRep rep(String orderNo) {
        PayOrderRep rep = new PayOrderRep();
        rep.orderNo = orderNo;
        rep.productId = "gem_60";
        rep.payType = "google";
        return rep;
    }
}
