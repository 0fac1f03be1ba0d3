/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the account
 * id and token that the stand-in sign-in screen answered. It expires an hour after sign-in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    static final long LIFETIME_MS = 60 * 60 * 1000L;

    private final String id;
    private final String idToken;
    private final long expiresAt;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
        this.expiresAt = System.currentTimeMillis() + LIFETIME_MS;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
