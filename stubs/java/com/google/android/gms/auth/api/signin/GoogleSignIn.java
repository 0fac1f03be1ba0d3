/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): makes the client and
 * keeps the last signed-in account (set by a successful sign-in, cleared by signOut / revokeAccess).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

    private static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** Reads the sign-in screen's answer (extras "id" and "token"); keeps the account when there is one. */
    public static GoogleSignInResult resultFromIntent(android.content.Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("token"));
        lastSignedInAccount = account;
        return new GoogleSignInResult(account);
    }

    static void clear() {
        lastSignedInAccount = null;
    }
}
