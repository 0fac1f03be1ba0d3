/*
 * Drives the user center that a logged-in player opens from the floating icon. It covers changing
 * the password by old password or by email code, binding an email, the masked display of a bound
 * email, and logging out from the center. Each test logs in through loginAs, clicks through the
 * center's pages by view id name, and checks both the toast and the stub server's account, which
 * loginAs returns. A password change and an exit end in the same logged-out state, checked by
 * assertLoggedOut.
 */
package com.dorratia.sdk.center;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.utils.AccountUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velbevia.gp.GameHarness;

import org.junit.Test;

import stubhost.Launcher;
import stubhost.StubServer;

import static com.dorratia.sdk.login.AccountJobsTest.md5;
import static com.dorratia.sdk.login.AccountJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 21-26: the user center opened from the floating icon. */
public class UserCenterJobsTest extends GameHarness {

    /** A returning player (with this bound email, or "") logs in with account, password and captcha. */
    private StubServer.Account loginAs(String name, String password, String email) throws Exception {
        // The account is put on the stub server before start(), so the dialog login finds it. Its
        // playerId is fixed at 9001.
        StubServer.Account a = new StubServer.Account();
        a.account = a.nickName = name;
        a.passwordMd5 = md5(password);
        a.playerId = "9001";
        a.loginType = "username";
        a.bindEmail = email;
        server.accounts.put(name, a);
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        loginInDialog(name, password, server.lastCaptchaCode);
        assertNotNull(answer("login"));
        return a;
    }

    /**
     * Launcher.find resolves a view by its id name. The cast assumes that view is a TextView.
     */
    private static String text(String idName) {
        return ((TextView) Launcher.find(idName)).getText().toString();
    }

    private static int visibility(String idName) {
        return Launcher.find(idName).getVisibility();
    }

    /** The player is logged out: JS got logout, the icon and the center are gone, the saved token is void. */
    private void assertLoggedOut() {
        // Logout data 0, no SDK account, and a saved token that is emptied rather than removed
        // together mark the logout.
        assertEquals(0, answer("logout").getIntValue("data"));
        assertNull(HtsdHwOpenSDK.getAccountInfo());
        assertEquals("", AccountUtils.getAccountInfo().getToken());
        assertFalse(shown("logined_float_btn"));
        assertFalse(shown("user_center_exitBtn"));
    }

    @Test
    public void job21_floatingIconOpensUserCenterAndCloseShowsItAgain() throws Exception {
        loginAs("player01", "password1", "");
        click("logined_float_btn");
        assertFalse(shown("logined_float_btn"));
        assertEquals("Account: player01", text("user_center_nameTxt"));
        // With no email bound, the bound mark is INVISIBLE, which keeps its space, while the
        // password change entry stays VISIBLE.
        assertEquals(View.INVISIBLE, visibility("user_center_emailBindedTxt"));
        assertEquals(View.VISIBLE, visibility("user_center_cpass"));
        click("user_center_closeBtn");
        assertFalse(shown("user_center_nameTxt"));
        // Closing the center brings the floating icon back.
        assertTrue(shown("logined_float_btn"));
    }

    @Test
    public void job22_changePasswordByOldPassword() throws Exception {
        StubServer.Account a = loginAs("player01", "password1", "");
        click("logined_float_btn");
        click("user_center_cpass");
        click("revise_pw_item_2"); // by email, with none bound
        assertEquals("No email is bound to this account", toast());
        click("revise_pw_item_1");
        type("change_pass_oldPassTxt", "password9");
        type("change_pass_newPassTxt", "newpass123");
        type("change_pass_renewPassTxt", "newpass123");
        click("change_pass_confirmBtn");
        // The server refuses a wrong old password: the stored hash stays that of password1 and no
        // logout follows.
        assertEquals("wrong old password", toast());
        assertEquals(md5("password1"), a.passwordMd5);
        assertNull(answer("logout"));
        type("change_pass_oldPassTxt", "password1");
        click("change_pass_confirmBtn");
        // Only a successful change logs the player out.
        assertEquals(md5("newpass123"), a.passwordMd5);
        assertEquals("Password changed, please log in again", toast());
        assertLoggedOut();

        // The player logs in again with the new password to start a second change.
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        loginInDialog("player01", "newpass123", server.lastCaptchaCode);
        click("logined_float_btn");
        click("user_center_cpass");
        click("revise_pw_item_1");
        type("change_pass_oldPassTxt", "newpass123");
        type("change_pass_newPassTxt", "newpass456");
        type("change_pass_renewPassTxt", "newpass456");
        Thread.sleep(200);
        // Unlike click, tap lets the game's logout below arrive while the change request is still
        // unanswered. The change and its toast must survive that logout.
        Launcher.tap(Launcher.shown("change_pass_confirmBtn"));
        engine.sendFromJS("{\"key\":\"logout\"}"); // the game logs out before the change is answered
        Launcher.settle();
        assertEquals(md5("newpass456"), a.passwordMd5);
        assertEquals("Password changed, please log in again", toast());
    }

    @Test
    public void job23_changePasswordByEmail() throws Exception {
        StubServer.Account a = loginAs("player01", "password1", "abcdef@mail.com");
        click("logined_float_btn");
        click("user_center_cpass");
        click("revise_pw_item_2");
        assertEquals("abc*******@mail.com", text("revise_pw_byemail_emailTxt"));
        type("revise_pw_byemail_imgCodeTxt", server.lastCaptchaCode);
        // The picture code must be typed before the email code is requested. The server then
        // issues lastEmailCode, which is typed below.
        click("revise_pw_byemail_getCodeBtn");
        assertEquals("The code has been sent to your email", toast());
        type("revise_pw_byemail_newPassTxt", "newpass123");
        type("revise_pw_byemail_renewPassTxt", "newpass123");
        type("revise_pw_byemail_codeTxt", server.lastEmailCode);
        click("revise_pw_byemail_confirmBtn");
        assertEquals(md5("newpass123"), a.passwordMd5);
        assertEquals("Password changed, please log in again", toast());
        assertLoggedOut();
    }

    @Test
    public void job24_bindEmailRefusesBadInputThenBinds() throws Exception {
        StubServer.Account a = loginAs("player01", "password1", "");
        click("logined_float_btn");
        click("user_center_bemail");
        // An invalid address is refused first, even with a correct picture code.
        type("bind_email_emailTxt", "not-an-email");
        type("bind_email_imgCodeTxt", server.lastCaptchaCode);
        click("bind_email_getCodeBtn");
        assertEquals("Please enter a valid email address", toast());
        type("bind_email_emailTxt", "me@mail.com");
        type("bind_email_imgCodeTxt", "");
        click("bind_email_getCodeBtn");
        assertEquals("Please enter the picture code", toast());
        // Neither refusal reached the server, so no email code exists yet.
        assertNull(server.lastEmailCode);
        type("bind_email_imgCodeTxt", server.lastCaptchaCode);
        Thread.sleep(200);
        Launcher.tap(Launcher.shown("bind_email_getCodeBtn"));
        Launcher.back(); // the player leaves before the code request is answered
        Launcher.settle();
        assertEquals("The code has been sent to your email", toast());
        // The code reply still toasts after the player left, and the center page they returned to
        // stays shown.
        assertTrue(shown("user_center_bemail"));
        // The bind page opens anew, so the address and picture code are typed again.
        click("user_center_bemail");
        type("bind_email_emailTxt", "me@mail.com");
        type("bind_email_imgCodeTxt", server.lastCaptchaCode);
        click("bind_email_getCodeBtn");
        assertEquals("The code has been sent to your email", toast());
        click("bind_email_confirmBtn"); // no email code typed
        assertEquals("Please enter the email code", toast());
        // The server account stays unbound after the refused confirm.
        assertEquals("", a.bindEmail);
        type("bind_email_codeTxt", server.lastEmailCode);
        click("bind_email_confirmBtn");
        assertEquals("Email bound", toast());
        assertEquals("me@mail.com", a.bindEmail);
        // The SDK's account info picks up the new email, as well as the server.
        assertEquals("me@mail.com", HtsdHwOpenSDK.getAccountInfo().getBindEmail());
        assertEquals(View.VISIBLE, visibility("user_center_emailBindedTxt")); // back on the center page
    }

    @Test
    public void job25_boundEmailIsShownMasked() throws Exception {
        loginAs("player01", "password1", "abcdef@mail.com");
        click("logined_float_btn");
        assertEquals(View.VISIBLE, visibility("user_center_emailBindedTxt"));
        click("user_center_bemail");
        // On the unbind page, the bound email is masked the same way as on the email password
        // page.
        assertEquals("abc*******@mail.com", text("unbind_email_emailTxt"));
    }

    @Test
    public void job26_exitInUserCenterLogsOutOnConfirmOnly() throws Exception {
        loginAs("player01", "password1", "");
        click("logined_float_btn");
        click("user_center_exitBtn");
        // Cancel in the confirm alert keeps the player logged in and sends JS no logout.
        click("alert_dialog_cancelBtn");
        assertNull(answer("logout"));
        assertNotNull(HtsdHwOpenSDK.getAccountInfo());
        click("user_center_exitBtn");
        click("alert_dialog_confirmBtn");
        assertLoggedOut();
    }

    @Test
    public void googleAccountHasNoPasswordChangeAndLogoutSignsOut() throws Exception {
        start();
        js("{\"key\":\"login\",\"data\":\"{}\"}");
        click("login_home_googleBtn");
        // Simulates the sign-in activity returning successfully with an id and a token.
        Launcher.answer(activity, 9001, true, new Intent().putExtra("id", "g77").putExtra("token", "gt"));
        Launcher.settle();
        click("logined_float_btn");
        // An account signed in this way has no password change, so the entry and its divider are
        // GONE.
        assertEquals(View.GONE, visibility("user_center_cpass"));
        assertEquals(View.GONE, visibility("user_center_line"));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        click("user_center_exitBtn");
        click("alert_dialog_confirmBtn");
        assertLoggedOut();
        // Logging out from the center also signs the player out of the Google sign-in library.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }
}
