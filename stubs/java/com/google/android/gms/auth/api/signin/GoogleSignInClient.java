/*
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin). Its sign-in
 * intent opens no real screen: whoever plays the user answers the activity result (extras "id", "token").
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("clientId", options.idTokenClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clear();
        return new Task<>();
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.clear();
        return new Task<>();
    }
}
