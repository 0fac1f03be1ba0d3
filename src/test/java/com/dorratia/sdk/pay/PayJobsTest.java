/*
 * Runs the payment jobs end to end on GameHarness. The game's "pay" message goes in through js(),
 * and the tests then read the orders the stub server recorded, the dialogs and toasts shown, and
 * the "pay" answers sent back to JS. In these cases a data value of 1 follows a failure and 2
 * follows closing the pay-type dialog. PayWebActivity keeps its result callback in a static field,
 * so it is reset after each test to keep one test's callback from reaching the next.
 */
package com.dorratia.sdk.pay;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorratia.sdk.common.consts.HtsdPayResult;
import com.dorratia.sdk.common.consts.HtsdPayType;
import com.dorratia.sdk.other.PayOrderParams;
import com.dorratia.sdk.pay.dao.PaySwitchRep;
import com.dorratia.sdk.pay.paypal.PayWebActivity;
import com.dorratia.sdk.pay.utils.JsInterface;
import com.dorratia.sdk.pay.utils.PayWay;
import com.dorratia.sdk.utils.JsonUtil;
import com.velbevia.gp.GameHarness;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Launcher;
import stubhost.StubServer;

import static com.dorratia.sdk.pay.googleplay.GooglePlayManagerTest.PAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayJobsTest extends GameHarness {
    /**
     * Collects the results that the PayWay and PayWebActivity callbacks deliver, in arrival order,
     * so whole sequences can be compared.
     */
    private final List<HtsdPayResult> results = new ArrayList<>();

    @After
    public void clearPayWebResult() {
        PayWebActivity.payResult = null;
    }

    /**
     * Looks up a string resource by name at run time, so the expected toast text comes from the
     * same resources the SDK shows.
     */
    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /**
     * ShadowDialog's list still holds dialogs that have been closed. The count therefore only
     * grows within a test, which is why it reaches 2 in the guards test.
     */
    private int payTypeDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof PayCenterDialog ? 1 : 0;
        }
        return count;
    }

    /** Job 9: one pay switch: the server records the order, Google billing (unpaid here) fails, JS gets pay 1. */
    @Test
    public void payWithOneSwitchCreatesOrderAndUnpaidBillingFails() {
        start();
        registerAndLogin("payer01", "secret123");

        js(PAY);

        // With one switch no pay-type dialog appears, and the order goes straight to the server
        // with PAY's fields. The amount is kept as the string "499".
        assertEquals(1, server.orders.size());
        StubServer.Order order = server.orders.values().iterator().next();
        assertEquals("google", order.payType);
        assertEquals("gem_60", order.productId);
        assertEquals("499", order.amount);
        assertEquals("G1", order.gameOrderNo);
        assertEquals(server.accounts.get("payer01").playerId, order.playerId);
        assertNull(order.purchaseToken);
        assertEquals(1, answers("pay"));
        assertEquals(1, answer("pay").getIntValue("data"));

        // The search text carries backslash escapes because the order sits escaped inside PAY.
        // Without an amount the server gets no new order, but JS still receives a second failure
        // answer.
        js(PAY.replace("\\\"amount\\\":499,", "")); // an order without its amount is not started
        assertEquals(1, server.orders.size());
        assertEquals(2, answers("pay"));
        assertEquals(1, answer("pay").getIntValue("data"));
    }

    /**
     * HtsdHwOpenSDK.pay's guards and PayCenterDialog: not logged in gives a toast; several switches show the
     * pay-type dialog with their items; a pay while one runs is ignored; closing gives JS 2; the switch is cached.
     */
    @Test
    public void payGuardsAndPayTypeDialog() {
        start();
        // Before login the pay is refused with a toast, and JS gets no answer.
        js(PAY);
        assertEquals(string("htsd_user_not_logined"), toast());
        assertEquals(0, answers("pay"));

        registerAndLogin("payer01", "secret123");
        server.settings.put("paySwitches", "google,paypal");
        js(PAY);
        assertEquals(1, payTypeDialogs());
        assertEquals(View.VISIBLE, Launcher.find("pay_center_googleItem").getVisibility());
        assertEquals(View.GONE, Launcher.find("pay_center_myCardItem").getVisibility());
        assertEquals(View.VISIBLE, Launcher.find("pay_center_paypalItem").getVisibility());

        // A second pay while the dialog is open neither opens another dialog nor answers JS.
        js(PAY);
        assertEquals(1, payTypeDialogs());
        assertEquals(0, answers("pay"));

        click("pay_center_closeBtn");
        assertEquals(1, answers("pay"));
        assertEquals(2, answer("pay").getIntValue("data"));
        assertTrue(server.orders.isEmpty());

        // The switch list read at the first pay is reused, so the dialog opens even with a single
        // switch.
        server.settings.put("paySwitches", "google");
        js(PAY);
        assertEquals(2, payTypeDialogs());
        click("pay_center_closeBtn");
        assertEquals(2, answers("pay"));
        assertEquals(2, answer("pay").getIntValue("data"));
    }

    /** PayWay: a switch without Google gives a toast and a failure that frees the next pay; a refused order fails. */
    @Test
    public void payWayRefusesWithoutGoogleAndOnRefusedOrder() {
        start();
        registerAndLogin("payer01", "secret123");
        // A list without google gives the error toast and a failure. The second pay is answered
        // too, so the failed pay did not block the next one.
        server.settings.put("paySwitches", "mycard");
        js(PAY);
        assertEquals(string("htsd_pay_error_3"), toast());
        assertEquals(1, answer("pay").getIntValue("data"));
        js(PAY);
        assertEquals(2, answers("pay"));
        assertTrue(server.orders.isEmpty());

        // The server still has only mycard switched on, so it refuses this hand-built google
        // order. The only result is CREATE_ORDER_FAIL, and the server's message becomes the toast.
        PaySwitchRep google = JsonUtil.parseJsonToObject(PaySwitchRep.class,
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"paySwitchs\":\"google\"}}");
        PayOrderParams params = new PayOrderParams();
        params.productId = "gem_60";
        params.amount = "499";
        params.gameOrderNo = "G2";
        new PayWay.Builder(activity).setPayOrderParams(params).setPaySwitchRep(google)
                .setPayType(HtsdPayType.GOOGLE_PAY).setPayResult(results::add).build().pay();
        Launcher.settle();
        assertEquals(Arrays.asList(HtsdPayResult.CREATE_ORDER_FAIL), results);
        assertEquals("pay type google is closed", toast());
        assertTrue(server.orders.isEmpty());
    }

    /** PaySwitchRep: substring flags, count, the one-pay priority and the google fallback. */
    @Test
    public void paySwitchRepParsesSwitches() {
        // Each row holds the raw paySwitchs JSON (null means no field), then the expected count,
        // single pay type and google flag. An empty or missing list counts as google alone. A name
        // not in the set counts as nothing, yet getOnePay still gives GOOGLE_PAY. Otherwise
        // getOnePay picks google before mycard before paypal.
        String[][] cases = {
                // paySwitchs, count, onePay, google
                {"\"google,mycard,paypal\"", "3", "GOOGLE_PAY", "true"},
                {"\"mycard,paypal\"", "2", "MYCARD_PAY", "false"},
                {"\"paypal\"", "1", "PAYPAL_PAY", "false"},
                {"\"\"", "1", "GOOGLE_PAY", "true"},
                {null, "1", "GOOGLE_PAY", "true"},
                {"\"alipay\"", "0", "GOOGLE_PAY", "false"},
        };
        for (String[] c : cases) {
            String data = c[0] == null ? "{}" : "{\"paySwitchs\":" + c[0] + "}";
            PaySwitchRep rep = JsonUtil.parseJsonToObject(PaySwitchRep.class, "{\"code\":0,\"data\":" + data + "}");
            // c[0] is the assertion message, so a failing row names its input.
            assertEquals(c[0], Integer.parseInt(c[1]), rep.getCount());
            assertEquals(c[0], HtsdPayType.valueOf(c[2]), rep.getOnePay());
            assertEquals(c[0], Boolean.parseBoolean(c[3]), rep.getGoogle());
        }
        // An answer without data gives a count of 0, unlike an empty list inside data.
        PaySwitchRep none = JsonUtil.parseJsonToObject(PaySwitchRep.class, "{\"code\":1,\"msg\":\"bad token\"}");
        assertEquals(1, none.resultCode);
        assertEquals(0, none.getCount());
    }

    /**
     * Starts the screen through PayWebActivity.start, then builds the activity from the intent
     * that call fired, so the URL and title arrive as extras.
     */
    private PayWebActivity openPayWeb(String url) {
        Application app = RuntimeEnvironment.getApplication();
        PayWebActivity.start(app, url, "PayPal");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PayWebActivity> controller = Robolectric.buildActivity(PayWebActivity.class, intent).setup();
        Launcher.settle();
        return controller.get();
    }

    /** Job 27: the PayPal page loads with its title; the JS bridge's "0" is SUCCESS, another code FAIL; back is CANCEL. */
    @Test
    public void payWebScreenReportsBridgeResultsAndBack() {
        PayWebActivity.payResult = results::add;
        String url = "https://pay.example.com/paypal?order=SO1";
        PayWebActivity web = openPayWeb(url);
        WebView view = web.findViewById(web.getResources().getIdentifier("htsd_pay_wv", "id", web.getPackageName()));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals("PayPal", ((TextView) web.findViewById(web.getResources()
                .getIdentifier("htsd_pay_title", "id", web.getPackageName()))).getText().toString());
        // The loading dialog stays up until the WebView client reports that the page has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((JsInterface) shadowOf(view).getJavascriptInterface("JsAndroid")).callback("0", "paid");
        Launcher.settle();
        assertTrue(web.isFinishing());

        // A second screen gets the bridge code "2", which is reported as FAIL.
        web = openPayWeb(url);
        view = web.findViewById(web.getResources().getIdentifier("htsd_pay_wv", "id", web.getPackageName()));
        ((JsInterface) shadowOf(view).getJavascriptInterface("JsAndroid")).callback("2", "declined");
        Launcher.settle();
        assertTrue(web.isFinishing());

        web = openPayWeb(url);
        // Back without any bridge call reports CANCEL.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertEquals(Arrays.asList(HtsdPayResult.SUCCESS, HtsdPayResult.FAIL, HtsdPayResult.CANCEL), results);
    }
}
