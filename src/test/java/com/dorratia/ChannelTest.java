/*
 * Drives the channel adapter through the HTSD SDK callback and checks what the game's JS receives,
 * using GameHarness to start the game and read its answers. Private fields of the SDK singletons
 * are reached by reflection to get the callback and the adapter. The first test walks a failed
 * login and each pay outcome to its JS code and analytics reports. The second checks that only
 * points of type issue01 reach the analytics.
 */
package com.dorratia;

import com.alibaba.fastjson.JSONObject;
import com.dorratia.cdk.AggregatorTest;
import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.cdk.EventInfo;
import com.dorratia.cdk.RoleInfo;
import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdPayResult;
import com.dorratia.sdk.other.IHtsdSdkCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velbevia.gp.GameHarness;
import com.velbevia.gp.GameJobsTest;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

/** The channel adapter's SDK callbacks and event reports, as the game's JS sees them. */
public class ChannelTest extends GameHarness {
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private int payData() {
        // Reads the data integer of the latest pay answer.
        return answer("pay").getIntValue("data");
    }

    @Test
    public void sdkResultsReachJsAsCdkCodes() throws Exception {
        start();
        IHtsdSdkCallback sdk = (IHtsdSdkCallback) field(HtsdHwOpenSDK.getInstance(), "sdkCallback");
        Channel channel = (Channel) field(DorratiaHwOpenSDK.getInstance(), "channel");

        sdk.loginCallback(null);
        JSONObject login = answer("login").getJSONObject("data");
        // A null login result reaches JS as retCode 1 with no openId.
        assertEquals(1, login.getIntValue("retCode"));
        assertNull(login.get("openId"));

        // The game's order (not logged in: only a toast) leaves the purchase data for the success report.
        js(GameJobsTest.msg("pay", AggregatorTest.ORDER));
        assertNull(answer("pay"));
        sdk.payCallback(HtsdPayResult.CANCEL);
        // Cancel reaches JS as 2, and order-creation failure as 1.
        assertEquals(2, payData());
        sdk.payCallback(HtsdPayResult.CREATE_ORDER_FAIL);
        assertEquals(1, payData());
        sdk.payCallback(HtsdPayResult.CANCEL);
        // Null JSON and a null order, as pay passes after a JSON error, also reach JS as failure
        // 1.
        channel.toPay(activity, null, null);
        assertEquals("no pay json: failure", 1, payData());
        assertTrue(FirebaseAnalytics.getInstance(activity).loggedEvents.isEmpty());

        sdk.payCallback(HtsdPayResult.SUCCESS);
        assertEquals(0, payData());
        // Five answers: cancel, failure, cancel, the null-JSON failure and this success; only the
        // success logs to Firebase.
        assertEquals(5, answers("pay"));
        assertEquals(Collections.singletonList("in_app_purchase"), FirebaseAnalytics.getInstance(activity).loggedEvents);
        assertEquals(Collections.singletonList("firebaseEvent eventName:in_app_purchase content:Bundle[{price=4.99}]"),
                GameJobsTest.logs("HTSD_SDK", "firebaseEvent"));
        GameJobsTest.awaitAppsflyer("af_purchase");
    }

    @Test
    public void onlyIssuedPointsAreReported() throws Exception {
        start();
        EventInfo event = new EventInfo();
        event.setPointName("register");
        event.setPointType("issue02");
        DorratiaHwOpenSDK.getInstance().gameEventReport(activity, event, new RoleInfo());
        event.setPointType("issue01");
        event.setPointName("pay_ok_every");
        event.setPointExt("not json");
        // The same EventInfo is reused, so its ext is still "not json" when register is reported
        // next, and that report still goes through.
        DorratiaHwOpenSDK.getInstance().gameEventReport(activity, event, new RoleInfo());
        // Neither the issue02 point nor pay_ok_every has reached Firebase.
        assertTrue(FirebaseAnalytics.getInstance(activity).loggedEvents.isEmpty());
        event.setPointName("register");
        DorratiaHwOpenSDK.getInstance().gameEventReport(activity, event, new RoleInfo());
        GameJobsTest.awaitAppsflyer("complete_registration");
        assertEquals(Arrays.asList("complete_registration"), FirebaseAnalytics.getInstance(activity).loggedEvents);
        assertEquals(1, GameJobsTest.logs("HTSD_SDK", "appsflyerEvent eventName:complete_registration ").size());
    }
}
