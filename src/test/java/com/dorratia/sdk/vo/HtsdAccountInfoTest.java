/*
 * Checks HtsdAccountInfo's expiry rule and its save and restore through AccountUtils; together
 * they decide whether a saved login is reused. Age is measured from the time stored with the
 * account.
 */
package com.dorratia.sdk.vo;

import com.dorratia.sdk.common.utils.AccountUtils;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved account and its token age decide whether login is automatic (job 7). */
@RunWith(RobolectricTestRunner.class)
public class HtsdAccountInfoTest {

    /**
     * Fills an account through parseJson as if read from storage. A time of 0 leaves the time
     * field out.
     */
    private static HtsdAccountInfo savedAt(long time, String token) throws Exception {
        HtsdAccountInfo info = new HtsdAccountInfo(new LoginRep());
        JSONObject json = new JSONObject().put("account", "player1").put("token", token);
        if (time != 0) {
            json.put("time", time);
        }
        info.parseJson(json);
        return info;
    }

    @Test
    public void tokenExpiresSixDaysAfterSavingOrWhenInvalidated() throws Exception {
        // EXPIRED_INTERVAL is six days in milliseconds, 518,400,000. A save one minute inside it
        // is fresh, and one minute beyond it is expired.
        long now = System.currentTimeMillis(), minute = 60_000L;
        assertEquals(6 * 86_400_000L, HtsdAccountInfo.EXPIRED_INTERVAL);
        HtsdAccountInfo young = savedAt(now - HtsdAccountInfo.EXPIRED_INTERVAL + minute, "tok");
        assertFalse(young.isExpired());
        assertTrue(savedAt(now - HtsdAccountInfo.EXPIRED_INTERVAL - minute, "tok").isExpired());
        // A missing time or an empty token counts as expired whatever the age.
        assertTrue(savedAt(0, "tok").isExpired());
        assertTrue(savedAt(now, "").isExpired());
        // invalid empties the token, which alone makes the account expired.
        young.invalid();
        assertTrue(young.isExpired());
        assertEquals("", young.getToken());
    }

    @Test
    public void savedLoginRestoresAccountTypeAndFreshToken() throws Exception {
        // Local storage must be initialized before any save or get.
        AccountUtils.initLocalStorage(RuntimeEnvironment.getApplication());
        LoginRep rep = JsonUtil.parseJsonToObject(LoginRep.class, "{\"code\":0,\"data\":{\"token\":\"t1\","
                + "\"playerId\":\"100001\",\"account\":\"google_42\",\"loginType\":\"google\"}}");
        AccountUtils.saveAccountInfo(new HtsdAccountInfo(rep));
        HtsdAccountInfo back = AccountUtils.getAccountInfo();
        assertEquals("google_42", back.getAccount());
        assertEquals("t1", back.getToken());
        // loginType "google" marks a third-party login, and the token is fresh right after saving.
        assertTrue(back.isThirdLogin());
        assertFalse(back.isExpired());
        // Unparseable saved JSON makes getAccountInfo return null instead of throwing.
        SharedPreferencesHelper.getInstance().putString("htsd_account_logined", "{broken");
        assertNull(AccountUtils.getAccountInfo());
    }
}
