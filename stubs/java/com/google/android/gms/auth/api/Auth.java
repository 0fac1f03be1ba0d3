/*
 * Stand-in for Google Sign-In's Auth (com.google.android.gms.auth.api.Auth): reads the stand-in sign-in
 * screen's result. Only the Intent is seen, so a cancelled screen must answer a null Intent or no "id".
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.resultFromIntent(data);
        }
    }
}
