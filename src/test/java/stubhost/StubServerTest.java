/*
 * One test starts a stub server on a free port and points the SDK's URLs at it. It then sends
 * requests built by the client's own RequestJson, JsonUtil and HttpUtils, and checks that each
 * refusal has the expected resultCode and msg. The steps depend on order: accounts, the captcha
 * and the token all come from earlier calls. The finally block resets the custom domain and stops
 * the server whatever the outcome.
 */
package stubhost;

import com.dorratia.sdk.common.consts.HtsdPayType;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.common.utils.RequestJson;
import com.dorratia.sdk.http.HttpUtils;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.other.PayOrderParams;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The stub server refuses, through the client's own URLs and bodies, what the jobs' error paths need refused. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    /**
     * Posts the body's text, or null, with a token header only when one is given, and parses the
     * response content into the requested Result type.
     */
    private static <T extends Result> T send(Class<T> type, String url, Object body, String token) throws Exception {
        Map<String, String> head = token == null ? null : Collections.singletonMap("token", token);
        return JsonUtil.parseJsonToObject(type, HttpUtils.post(url, body == null ? null : body.toString(), head)
                .responseContent);
    }

    private static void refused(int code, String msg, Result answer) {
        // msg is compared first, so a failed check shows the server's text.
        assertEquals(msg, answer.msg);
        assertEquals(code, answer.resultCode);
    }

    private static String captcha() throws Exception {
        // Fetching an image code makes the server record its code in lastCaptchaCode. The returned
        // uuid pairs a login with that code.
        Result r = JsonUtil.parseJsonToObject(Result.class, HttpUtils.get(HtsdUrlConst.getImgCodeUrl(), null)
                .responseContent);
        return r.data.getString("uuid");
    }

    @Test
    public void refusesTakenWrongReusedUnknownAndIncompleteRequests() throws Exception {
        // Port 0 takes a free port, and port() reports the one actually bound.
        StubServer s = StubServer.start(0);
        HtsdUrlConst.setCustomDomain("http://127.0.0.1:" + s.port());
        try {
            // The password is MD5-hashed as the client sends it. Registering the same name a
            // second time is refused.
            String pass = Md5Utils.getMd5ByString("secret123"), reg = HtsdUrlConst.getUserRegisterUrl();
            assertEquals(0, send(LoginRep.class, reg, RequestJson.getUserRegisterReqJson("player1", pass), null).resultCode);
            refused(1, "account already exists",
                    send(Result.class, reg, RequestJson.getUserRegisterReqJson("player1", pass), null));

            String uuid = captcha(), login = HtsdUrlConst.getUserPassLoginUrl();
            refused(1, "wrong account or password", send(Result.class, login, RequestJson.getLoginRequestJson(
                    "player1", Md5Utils.getMd5ByString("secret124"), s.lastCaptchaCode, uuid), null));
            // A new captcha is fetched before the correct login.
            uuid = captcha();
            JSONObject right = RequestJson.getLoginRequestJson("player1", pass, s.lastCaptchaCode, uuid);
            assertEquals(0, send(LoginRep.class, login, right, null).resultCode);
            // Resending the accepted login with the same captcha is refused, so a captcha works
            // for one login only.
            refused(1, "wrong captcha", send(Result.class, login, right, null));
            refused(110, "token invalid", send(Result.class, HtsdUrlConst.getTokenLoginUrl(), null, "not-a-token"));

            // Binds player1's email directly in the server's account map. player2's bind with the
            // upper-case variant is refused, so the comparison ignores case.
            s.accounts.get("player1").bindEmail = "p1@example.com";
            LoginRep other = send(LoginRep.class, reg, RequestJson.getUserRegisterReqJson("player2", pass), null);
            refused(1, "email is bound to another account", send(Result.class, HtsdUrlConst.getBindEmailUrl(),
                    RequestJson.getBindEmailReqJson("P1@example.com", "123456"), other.token));

            // The orderNo names no order that was created. The order that follows lacks a
            // productId, and neither request stores an order.
            refused(1, "unknown order", send(Result.class, HtsdUrlConst.getUpdatePayOrderTokenUrl(),
                    new JSONObject().put("orderNo", "SO-none").put("purchaseToken", "pt"), null));
            PayOrderParams order = new PayOrderParams();
            order.amount = "0.99";
            order.gameOrderNo = "g1";
            refused(1, "productId is required", send(Result.class,
                    HtsdUrlConst.getReqOrderNOUrl(HtsdPayType.GOOGLE_PAY), order.buildJson(), other.token));
            assertEquals(0, s.orders.size());
        } finally {
            HtsdUrlConst.setCustomDomain(null);
            s.stop();
        }
    }
}
