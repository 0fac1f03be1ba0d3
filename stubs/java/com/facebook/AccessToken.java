/*
 * Stand-in for Facebook Login's AccessToken (com.facebook.AccessToken): the user id and token that the
 * stand-in login screen answered. The current one is set by a successful login and cleared by logOut;
 * it expires an hour after login.
 */
package com.facebook;

public class AccessToken {

    static final long LIFETIME_MS = 60 * 60 * 1000L;

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final long expiresAt;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = System.currentTimeMillis() + LIFETIME_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
