/*
 * Pins down how JsonUtil.parseJsonToObject turns server answers into Result, LoginRep,
 * LoginSwitchRep and PayOrderRep, and how Md5Utils hashes passwords. The JSON code becomes
 * resultCode and msg is kept as given. Fields inside data fill the subclass fields, while an
 * answer without data leaves them at their defaults, so callbacks must branch on the code.
 */
package com.dorratia.sdk.utils;

import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.login.dao.LoginSwitchRep;
import com.dorratia.sdk.pay.dao.PayOrderRep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How the server's answers become objects, the rules every job's callbacks branch on. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {
    /**
     * The success code is read from HtsdResultCode, so the tests follow whatever value it holds.
     */
    private static final int OK = HtsdResultCode.SUCCESS.getCode();

    @Test
    public void emptyOrMalformedGivesNullAndNoCodeIsNoSuccess() {
        // Null, empty, non-JSON and top-level array input all give null, so callers must check for
        // null before reading a code.
        assertNull(JsonUtil.parseJsonToObject(Result.class, null));
        assertNull(JsonUtil.parseJsonToObject(Result.class, ""));
        assertNull(JsonUtil.parseJsonToObject(Result.class, "<html>502 Bad Gateway</html>"));
        assertNull(JsonUtil.parseJsonToObject(Result.class, "[0]"));
        // With no code field, resultCode is not the success code, so a missing code never counts
        // as success.
        Result noCode = JsonUtil.parseJsonToObject(Result.class, "{\"msg\":\"busy\",\"data\":{}}");
        assertNotEquals(OK, noCode.resultCode);
        assertEquals("busy", noCode.msg);
        // Code 110 matches TOKEN_INVALID, and data stays a JSONObject that optInt can read.
        Result bad = JsonUtil.parseJsonToObject(Result.class, "{\"code\":110,\"data\":{\"n\":7}}");
        assertEquals(HtsdResultCode.TOKEN_INVALID.getCode(), bad.resultCode);
        assertEquals(7, bad.data.optInt("n"));
    }

    @Test
    public void loginAnswerFillsTheFieldsTheGameGetsAndRefusalLeavesNoToken() {
        LoginRep rep = JsonUtil.parseJsonToObject(LoginRep.class, "{\"code\":0,\"msg\":\"ok\",\"data\":{"
                + "\"token\":\"t1\",\"playerId\":\"100001\",\"account\":\"player1\",\"timestamp\":1700000000,"
                + "\"sign\":\"s1\",\"age\":18,\"bindEmail\":\"p@example.com\"}}");
        assertEquals(OK, rep.resultCode);
        assertEquals("t1", rep.token);
        assertEquals("100001", rep.playerId);
        assertEquals("player1", rep.account);
        assertEquals(1700000000, rep.timestamp);
        assertEquals("s1", rep.sign);
        assertEquals(18, rep.age);
        assertEquals("p@example.com", rep.bindEmail);
        // loginType is absent from the answer yet reads "android".
        assertEquals("android", rep.loginType);
        LoginRep refused = JsonUtil.parseJsonToObject(LoginRep.class, "{\"code\":1,\"msg\":\"wrong captcha\"}");
        assertEquals(1, refused.resultCode);
        assertEquals("wrong captcha", refused.msg);
        assertNull(refused.token);
    }

    @Test
    public void loginSwitchOpensOnlyOnOneAndNothingWithoutData() {
        LoginSwitchRep on = JsonUtil.parseJsonToObject(LoginSwitchRep.class,
                "{\"code\":0,\"data\":{\"tourist\":1,\"google\":0,\"facebook\":1}}");
        assertTrue(on.guestOpen());
        assertFalse(on.googleOpen());
        assertTrue(on.facebookOpen());
        // Only the value 1 opens guest login. A missing google or facebook field counts as open,
        // but no data at all leaves every switch closed.
        LoginSwitchRep odd = JsonUtil.parseJsonToObject(LoginSwitchRep.class, "{\"code\":0,\"data\":{\"tourist\":2}}");
        assertFalse(odd.guestOpen());
        assertTrue(odd.googleOpen());
        assertTrue(odd.facebookOpen());
        LoginSwitchRep none = JsonUtil.parseJsonToObject(LoginSwitchRep.class, "{\"code\":1,\"msg\":\"x\"}");
        assertFalse(none.guestOpen() || none.googleOpen() || none.facebookOpen());
    }

    @Test
    public void payOrderTakesOrderTypeAndProductFromData() {
        PayOrderRep rep = JsonUtil.parseJsonToObject(PayOrderRep.class, "{\"code\":0,\"data\":{\"orderNo\":\"SO1\","
                + "\"payType\":\"google\",\"productId\":\"gem_1\"}}");
        assertEquals("SO1", rep.orderNo);
        assertEquals("google", rep.payType);
        assertEquals("gem_1", rep.productId);
        // A missing productId becomes the empty string, while a refused answer leaves orderNo
        // null.
        assertEquals("", JsonUtil.parseJsonToObject(PayOrderRep.class, "{\"code\":0,\"data\":{\"orderNo\":\"SO2\"}}").productId);
        PayOrderRep refused = JsonUtil.parseJsonToObject(PayOrderRep.class, "{\"code\":1,\"msg\":\"closed\"}");
        assertEquals(1, refused.resultCode);
        assertNull(refused.orderNo);
    }

    @Test
    public void passwordsAreSentAsLowercaseHexMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.getMd5ByString("123456"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getMd5ByString("abc"));
        // Blank input gives an empty string rather than a digest of the spaces.
        assertEquals("", Md5Utils.getMd5ByString("  "));
    }
}
