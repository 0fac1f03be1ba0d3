/*
 * Checks Checker's input rules on a Robolectric application context. Register names and passwords
 * are measured after trimming, login fields must fall between 1 and 50 characters, and
 * StringUtils.isEmail is tried on a few addresses. On success each check returns the Checker.IS_OK
 * object itself, which assertSame proves; on failure it returns an error message.
 */
package com.dorratia.sdk.login.utils;

import android.content.Context;

import com.dorratia.sdk.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The input rules the register, login, password and email dialogs apply before any request. */
@RunWith(RobolectricTestRunner.class)
public class CheckerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a string of n copies of c: the slots of a new char array start as '\0' and are then
     * replaced, so times('a', 3) gives "aaa".
     */
    private static String times(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void registerAcceptsAccount6To15AndPassword8To15CountedAfterTrim() {
        String badName = "The account must have 6 to 15 characters";
        String badPass = "The password must have 8 to 15 characters";
        assertEquals(badName, Checker.checkRegisterUsername(times('a', 5), ctx));
        assertSame(Checker.IS_OK, Checker.checkRegisterUsername(times('a', 6), ctx));
        assertSame(Checker.IS_OK, Checker.checkRegisterUsername(times('a', 15), ctx));
        assertEquals(badName, Checker.checkRegisterUsername(times('a', 16), ctx));
        // " abcde " is seven characters, but five after trimming, so it fails the minimum of six.
        // Null gets the same message rather than throwing.
        assertEquals(badName, Checker.checkRegisterUsername(" abcde ", ctx));
        assertEquals(badName, Checker.checkRegisterUsername(null, ctx));
        assertEquals(badPass, Checker.checkRegisterPassword(times('1', 7), ctx));
        assertSame(Checker.IS_OK, Checker.checkRegisterPassword(times('1', 8), ctx));
        assertSame(Checker.IS_OK, Checker.checkRegisterPassword(times('1', 15), ctx));
        assertEquals(badPass, Checker.checkRegisterPassword(times('1', 16), ctx));
        // This is eleven characters with the spaces but seven after trimming, one short of eight.
        assertEquals(badPass, Checker.checkRegisterPassword("  1234567  ", ctx));
    }

    @Test
    public void loginAcceptsAnything1To50AndEmailNeedsAnAddress() {
        // Three spaces count as empty. The same prompt covers blank input and the 51-character
        // input below.
        assertEquals("Please enter your account", Checker.checkLoginUsername("   ", ctx));
        assertSame(Checker.IS_OK, Checker.checkLoginUsername("a", ctx));
        assertSame(Checker.IS_OK, Checker.checkLoginUsername(times('a', 50), ctx));
        assertEquals("Please enter your account", Checker.checkLoginUsername(times('a', 51), ctx));
        assertEquals("Please enter your password", Checker.checkLoginPassword("", ctx));
        assertSame(Checker.IS_OK, Checker.checkLoginPassword(times('x', 50), ctx));
        assertEquals("Please enter your password", Checker.checkLoginPassword(times('x', 51), ctx));
        assertTrue(StringUtils.isEmail("player.one@example.com"));
        assertFalse(StringUtils.isEmail("player.one@"));
        assertFalse(StringUtils.isEmail("player one@example.com"));
        assertFalse(StringUtils.isEmail(""));
    }
}
