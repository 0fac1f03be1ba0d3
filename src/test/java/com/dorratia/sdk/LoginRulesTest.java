/*
 * Checks when login is ignored, and how a restarted game chooses between logging in by the saved
 * token and showing the login dialog. The tests drive the SDK singleton directly or through JS
 * messages from the harness, and count the login dialogs shown. They also edit the saved account
 * in shared preferences so the stored token looks old.
 */
package com.dorratia.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorratia.sdk.common.utils.AccountUtils;
import com.dorratia.sdk.vo.HtsdAccountInfo;
import com.velbevia.gp.GameHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Launcher;

import static com.dorratia.sdk.login.AccountJobsTest.loginDialogShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HtsdHwOpenSDK.login's guards and its choice between token auto-login and the login dialog. */
public class LoginRulesTest extends GameHarness {

    /**
     * Counts showing login dialogs rather than only detecting one, so a second dialog opened by a
     * repeated login call would make the total 2 instead of 1.
     */
    private static int loginDialogs() {
        int n = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof com.dorratia.sdk.login.LoginDialog && d.isShowing() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loginIsRefusedBeforeInitWhileLoggingAndWhenLoggedIn() {
        // A bare activity with no start() means the SDK was never initialised, so this login must
        // leave no login switch, toast or dialog.
        Activity bare = Robolectric.buildActivity(Activity.class).setup().get();
        HtsdHwOpenSDK.getInstance().login(bare); // no init yet
        Launcher.settle();
        assertNull(HtsdHwOpenSDK.getLoginSwitch());
        assertNull(toast());
        assertEquals(0, loginDialogs());

        start();
        HtsdHwOpenSDK.getInstance().login(activity);
        HtsdHwOpenSDK.getInstance().login(activity); // a second call while the first is logging
        Launcher.settle();
        assertEquals(1, loginDialogs());

        // Closing the guard-check dialog first leaves exactly one login answer to count below.
        ShadowDialog.getLatestDialog().dismiss();
        registerAndLogin("player01", "password1");
        assertEquals(1, answers("login"));
        js("{\"key\":\"relogin\"}"); // already logged in: nothing happens
        assertEquals(1, answers("login"));
        assertFalse(loginDialogShown());
    }

    /**
     * Rewrites only the time field of the saved account and commits synchronously, so the next
     * start reads it. A login must have saved the account first.
     */
    private static void setSavedTime(long time) {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("HTSD_FZHD_SDK_SP_FILE", 0);
        JSONObject saved = JSON.parseObject(sp.getString("htsd_account_logined", null));
        saved.put("time", time);
        sp.edit().putString("htsd_account_logined", saved.toJSONString()).commit();
    }

    @Test
    public void expiredOrRefusedSavedTokenOpensTheDialog() throws Exception {
        start();
        registerAndLogin("player01", "password1");
        String token = AccountUtils.getAccountInfo().getToken();
        // Puts the save one minute past HtsdAccountInfo.EXPIRED_INTERVAL, so the token counts as
        // expired.
        setSavedTime(System.currentTimeMillis() - HtsdAccountInfo.EXPIRED_INTERVAL - 60_000);
        Launcher.endProcess(activity);
        // endProcess followed by start stands for a restart that reads the saved account again.
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        assertTrue(loginDialogShown());
        assertNull(answer("login"));
        assertEquals(token, AccountUtils.getAccountInfo().getToken()); // no token login was made

        setSavedTime(System.currentTimeMillis());
        // The saved time is now fresh, so with this server setting the dialog can only come from
        // the server's answer to the token.
        server.settings.put("tokenTtlSeconds", "0");
        Launcher.endProcess(activity);
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        assertTrue(loginDialogShown());
        assertNull(answer("login"));
    }
}
