/*
 * Covers the login dialog: account, password and captcha login, registration and its input checks,
 * and guest accounts with their saved picture. It also covers third-party sign-in, login switches,
 * restart by saved token and relogin after logout. Tests set up accounts and settings on the stub
 * server, send JS messages through the harness and press dialog views by id name. They then check
 * JS's login answer, the saved account and the floating icon. md5, shown and loginDialogShown are
 * public static so the other test classes reuse them.
 */
package com.dorratia.sdk.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.utils.AccountUtils;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.velbevia.gp.GameHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import stubhost.Launcher;
import stubhost.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-8: logging in through the login dialog, third-party sign-in and auto-login. */
public class AccountJobsTest extends GameHarness {

    /**
     * Formats the MD5 digest as 32 lowercase hex digits, zero-padded because BigInteger drops
     * leading zeros. Tests compare this format with the hashes the stub server keeps.
     */
    public static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** An account the server already knows, as a returning player has. */
    private void addAccount(String name, String password) throws Exception {
        StubServer.Account a = new StubServer.Account();
        a.account = a.nickName = name;
        a.passwordMd5 = md5(password);
        // playerId follows the server's account count: the first account gets 9000, the second
        // 9001.
        a.playerId = "900" + server.accounts.size();
        a.loginType = "username";
        server.accounts.put(name, a);
    }

    /**
     * Returns false both when the view is hidden and when no view has that id, in which case find
     * throws IllegalArgumentException.
     */
    public static boolean shown(String idName) {
        try {
            return Launcher.find(idName).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * True if any showing dialog is a LoginDialog.
     */
    public static boolean loginDialogShown() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoginDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** JS got a good login for this server account; it is saved and the floating icon shows. */
    private void assertLoggedIn(String name, String loginType) throws Exception {
        StubServer.Account a = server.accounts.get(name);
        // The answer's data must carry retCode 0 and the server's playerId as both openId and
        // snOpenId.
        JSONObject data = answer("login").getJSONObject("data");
        assertEquals(0, data.getIntValue("retCode"));
        assertEquals(a.playerId, data.getString("openId"));
        assertEquals(a.playerId, data.getString("snOpenId"));
        JSONObject info = JSON.parseObject(data.getString("snUserInfoJson"));
        assertEquals(a.playerId, info.getString("playerId"));
        // The sign is the md5 of playerId, the info's timestamp and the server's signKey, joined
        // in that order. For playerId 9000 and timestamp T, it is md5 of "9000" + T + signKey.
        assertEquals(md5(a.playerId + info.getString("timestamp") + server.settings.get("signKey")),
                data.getString("sign"));
        // Each login checked here must report zoneKey 1.
        assertEquals("1", data.getString("zoneKey"));
        // The saved account records the name and the way the player logged in.
        assertEquals(name, AccountUtils.getAccountInfo().getAccount());
        assertEquals(loginType, AccountUtils.getAccountInfo().getLoginType());
        assertFalse(loginDialogShown());
        assertTrue(shown("logined_float_btn"));
    }

    @Test
    public void job2_accountPasswordAndCaptchaLogIn() throws Exception {
        addAccount("player01", "password1");
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        assertTrue(loginDialogShown());
        // Showing the dialog leaves the login switch set.
        assertNotNull(HtsdHwOpenSDK.getLoginSwitch());
        // the server's 120x44 captcha picture is shown
        assertEquals(120, ((BitmapDrawable) ((ImageView) Launcher.find("login_home_codeImg")).getDrawable()).getBitmap().getWidth());
        loginInDialog("player01", "password1", server.lastCaptchaCode);
        assertLoggedIn("player01", "username");
    }

    @Test
    public void wrongCaptchaOrPasswordOnlyToasts() throws Exception {
        addAccount("player01", "password1");
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        // An empty picture code gets its own message, distinct from a wrong code.
        loginInDialog("player01", "password1", "");
        assertEquals("Please enter the picture code", toast());
        loginInDialog("player01", "password1", "0000"); // never a captcha code
        assertEquals("wrong captcha", toast());
        click("login_home_codeImg"); // a new picture: each one is checked once
        // Only the password is wrong here, so the account-or-password message is shown.
        loginInDialog("player01", "password2", server.lastCaptchaCode);
        assertEquals("wrong account or password", toast());
        // After all three refusals, nothing is answered to JS or saved, and the dialog stays open.
        assertNull(answer("login"));
        assertNull(AccountUtils.getAccountInfo());
        assertTrue(loginDialogShown());
        assertFalse(shown("logined_float_btn"));
    }

    @Test
    public void job3_registerCreatesAccountAndLogsIn() throws Exception {
        start();
        registerAndLogin("newplayer", "password1");
        // The server stores the MD5 of the password, not the password itself.
        assertEquals(md5("password1"), server.accounts.get("newplayer").passwordMd5);
        assertLoggedIn("newplayer", "username");
    }

    @Test
    public void registerCheckerToastsAndSendsNothing() {
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        click("login_home_registerBtn");
        click("register_pass_visibleBtn"); // shown passwords stay text fields
        int visible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        assertEquals(visible, ((TextView) Launcher.find("register_passwordTxt")).getInputType());
        assertEquals(visible, ((TextView) Launcher.find("register_rePasswordTxt")).getInputType());
        ToastUtil.controlShow(false); // with toasts switched off, a refusal shows none
        try {
            type("register_accountTxt", "short");
            click("register_registerBtn");
            assertNull(toast());
        } finally {
            ToastUtil.controlShow(true);
        }
        // Each row holds account, password, repeat and the expected toast. short has 5 characters,
        // pass123 has 7, and the third row differs only in the repeat.
        String[][] cases = {
                {"short", "password1", "password1", "The account must have 6 to 15 characters"},
                {"player02", "pass123", "pass123", "The password must have 8 to 15 characters"},
                {"player02", "password1", "password2", "The two passwords do not match"}};
        for (String[] c : cases) {
            type("register_accountTxt", c[0]);
            type("register_passwordTxt", c[1]);
            type("register_rePasswordTxt", c[2]);
            click("register_registerBtn");
            assertEquals(c[3], toast());
        }
        // No refusal reached the server, since no account was created.
        assertTrue(server.accounts.isEmpty());
        assertNull(answer("login"));
    }

    /** Where the first picture the page inserts is written (the gallery Robolectric lacks). */
    private ByteArrayOutputStream gallery() {
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The stream is registered before the guest page saves, so the written picture can be read
        // back.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        return gallery;
    }

    @Test
    public void job4_guestLoginShowsAccountSavesSnapshotAndEnters() throws Exception {
        // Storage is granted before start, so the guest page saves without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        ByteArrayOutputStream gallery = gallery();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        click("login_home_guestBtn");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page is drawn, then saved
        String name = ((TextView) Launcher.find("guest_account_accountTxt")).getText().toString();
        String password = ((TextView) Launcher.find("guest_account_passTxt")).getText().toString();
        // The name shown on the page is the account the server created, as a tourist account.
        StubServer.Account guest = server.accounts.get(name);
        assertEquals("tourist", guest.loginType);
        // The password shown is the one whose MD5 the server stores.
        assertEquals(guest.passwordMd5, md5(password));
        byte[] jpeg = gallery.toByteArray(); // a JPEG picture of the page
        // 0xFF 0xD8 is the JPEG start marker.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertEquals("Picture saved to the gallery", toast());
        assertEquals("A picture of your account and password was saved to the gallery.",
                ((TextView) Launcher.find("guest_account_saveResultTxt")).getText().toString());
        // Showing the guest account does not log in; only the enter button does.
        assertNull(answer("login"));
        click("guest_account_enterBtn");
        assertLoggedIn(name, "tourist");
    }

    @Test
    public void guestPageAsksForStorageAndSavesOnlyWhenGranted() {
        start();
        ByteArrayOutputStream gallery = gallery();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        click("login_home_guestBtn");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without the grant, the page asks for storage with request code 1001.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]); // the prompt was interrupted
        Launcher.settle();
        assertEquals("The picture could not be saved, please write down your account and password.",
                ((TextView) Launcher.find("guest_account_saveResultTxt")).getText().toString());
        // A denial gives the same message, and nothing is written to the gallery.
        activity.onRequestPermissionsResult(1001, storage, new int[] {PackageManager.PERMISSION_DENIED});
        Launcher.settle();
        assertEquals("The picture could not be saved, please write down your account and password.",
                ((TextView) Launcher.find("guest_account_saveResultTxt")).getText().toString());
        assertEquals(0, gallery.size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage); // asked again, granted
        // Only a granted result saves the picture.
        activity.onRequestPermissionsResult(1001, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        Launcher.settle();
        assertEquals("Picture saved to the gallery", toast());
        assertTrue(gallery.size() > 0);
    }

    @Test
    public void loginSwitchesHideClosedButtons() {
        // Only username login and account creation are switched on, so the third-party and guest
        // buttons and the layout holding them are GONE.
        server.settings.put("loginSwitches", "username,create");
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        assertEquals(View.GONE, Launcher.find("login_home_googleBtn").getVisibility());
        assertEquals(View.GONE, Launcher.find("login_home_facebookBtn").getVisibility());
        assertEquals(View.GONE, Launcher.find("login_home_guestBtn").getVisibility());
        assertEquals(View.GONE, Launcher.find("login_home_logins_layout").getVisibility());
    }

    @Test
    public void job5_googleSignInLogsIn() throws Exception {
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        click("login_home_googleBtn");
        // Simulates a successful sign-in result carrying id g77 and a token.
        Launcher.answer(activity, 9001, true, new Intent().putExtra("id", "g77").putExtra("token", "gt"));
        Launcher.settle();
        // The server account name joins the login type and the returned id, giving google_g77.
        assertEquals("google", server.accounts.get("google_g77").loginType);
        assertLoggedIn("google_g77", "google");
    }

    @Test
    public void job6_facebookCancelToastsThenSignInLogsIn() throws Exception {
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        click("login_home_facebookBtn");
        // A cancelled result with no data.
        Launcher.answer(activity, 0xface, false, null);
        Launcher.settle();
        assertEquals("Login failed", toast());
        assertNull(answer("login"));
        click("login_home_facebookBtn"); // a cancel leaves the button usable
        Launcher.answer(activity, 0xface, true, new Intent().putExtra("id", "f88").putExtra("token", "ft"));
        Launcher.settle();
        // Like google_g77, facebook_f88 joins login type and id.
        assertEquals("facebook", server.accounts.get("facebook_f88").loginType);
        assertLoggedIn("facebook_f88", "facebook");
    }

    @Test
    public void job7_restartWithSavedTokenLogsInWithoutDialog() throws Exception {
        start();
        registerAndLogin("player01", "password1");
        String savedToken = AccountUtils.getAccountInfo().getToken();
        // endProcess followed by start stands for a restart. The saved token lets the login
        // message succeed without the dialog.
        Launcher.endProcess(activity);
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        // There is exactly one login answer, and assertLoggedIn below also checks that no dialog
        // is showing.
        assertEquals(1, answers("login"));
        assertLoggedIn("player01", "username");
        // the token login gave up the saved token for a new one
        assertFalse(savedToken.equals(AccountUtils.getAccountInfo().getToken()));
    }

    @Test
    public void job8_reloginAfterLogoutOpensDialogAndLogsInAgain() throws Exception {
        start();
        registerAndLogin("player01", "password1");
        js("{\"key\":\"logout\"}");
        assertEquals(0, answer("logout").getIntValue("data"));
        assertEquals("", AccountUtils.getAccountInfo().getToken()); // the saved token is invalidated
        // After a logout, relogin shows the dialog, unlike relogin while still logged in.
        js("{\"key\":\"relogin\"}");
        assertTrue(loginDialogShown());
        loginInDialog("player01", "password1", server.lastCaptchaCode);
        // The count includes the first login, so 2 means exactly one new answer.
        assertEquals(2, answers("login"));
        assertLoggedIn("player01", "username");
    }
}
