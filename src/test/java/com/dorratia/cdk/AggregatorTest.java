/*
 * Checks the channel layer between the game's JS messages and the platform. A pay message becomes
 * the pay json handed to the channel's toPay. The network parameters from the first good answer
 * are kept against later bad ones. The first test needs launch() before it swaps the SDK's channel
 * field by reflection, so the recording channel gets the pay call.
 */
package com.dorratia.cdk;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dorratia.Channel;
import com.velbevia.gp.GameHarness;
import com.velbevia.gp.GameJobsTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The aggregator's own rules: the pay json it builds for the channel, and the params it keeps. */
public class AggregatorTest extends GameHarness {
    /**
     * Holds keys that the expected pay json lacks (areaName, productDescribe, vipGrade), so the
     * test also proves those are left out.
     */
    public static final String ORDER = "{\"areaId\":\"7\",\"areaName\":\"S7\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":12,\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productDescribe\":\"gems\","
            + "\"vipGrade\":\"3\",\"extension\":\"ext-1\",\"amount\":499,\"gameOrderNo\":\"G-1\",\"timestamp\":1700000000,\"sign\":\"sg\"}";

    @Test
    public void payObjectCarriesTheOrderUnderTheChannelsKeys() throws Exception {
        launch();
        // A one-slot array lets the anonymous channel hand back the pay json it received.
        final JSONObject[] seen = new JSONObject[1];
        // The SDK singleton's private channel field is replaced, so the pay message below reaches
        // this recording channel instead of the real one.
        Field field = DorratiaHwOpenSDK.class.getDeclaredField("channel");
        field.setAccessible(true);
        field.set(DorratiaHwOpenSDK.getInstance(), new Channel() {
            @Override
            protected void toPay(Activity act, JSONObject payObject, PayOrder order) {
                seen[0] = payObject;
            }
        });
        js(GameJobsTest.msg("pay", ORDER));
        assertNotNull(seen[0]);
        // Both sides are parsed into maps, so key order does not matter. timestamp arrives as
        // time, extension as ext, and amount 499 stays a number.
        assertEquals(JSON.parseObject("{\"roleId\":\"r1\",\"roleLevel\":12,\"roleName\":\"Hero\",\"areaId\":\"7\","
                        + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"amount\":499,\"time\":1700000000,"
                        + "\"gameOrderNo\":\"G-1\",\"sign\":\"sg\",\"ext\":\"ext-1\"}"),
                JSON.parseObject(seen[0].toString()));
    }

    @Test
    public void netParamsKeptUntilAGoodAnswer() {
        AbstractSDK channel = new Channel();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        channel.openUserCenter(act);
        // Before any params arrive, the user center has no URL to open.
        assertNull("no url before the params", shadowOf(act).getNextStartedActivity());

        channel.getNetParms(true, "{\"code\":0,\"data\":{\"attentionUrl\":\"https://a.example/fans\","
                + "\"customerServiceUrl\":\"https://a.example/cs\",\"gamePay\":true}}");
        // This body looks good but comes with a false success flag. It, the error text, the HTML
        // page and the code 1 answer below must all leave the first params in place.
        channel.getNetParms(false, "{\"code\":0,\"data\":{\"attentionUrl\":\"x\",\"customerServiceUrl\":\"y\",\"gamePay\":false}}");
        channel.getNetParms(false, "HTTP 500");
        channel.getNetParms(true, "<html>busy</html>");
        channel.getNetParms(true, "{\"code\":1,\"msg\":\"no params\"}");
        // gamePay is still true, which shows that the false value in the second answer was not
        // applied.
        assertTrue(channel.gamePay);
        channel.openUserCenter(act);
        assertEquals("https://a.example/fans", shadowOf(act).getNextStartedActivity().getDataString());
        channel.openCustomServiceCenter(act);
        assertEquals("https://a.example/cs", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
