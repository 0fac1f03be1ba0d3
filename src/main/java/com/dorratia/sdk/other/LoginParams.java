/*
 * Plain holder of a login result with one getter and setter per field; the int fields read 0 and
 * the String fields null when never set.
 */
package com.dorratia.sdk.other;

/**
 * Login result handed to the game's IHtsdSdkCallback.loginCallback.
 */
public class LoginParams {
    private String playerId;
    private int age;
    private String launchCode;
    private int timestamp;
    private String sign;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getLaunchCode() {
        return launchCode;
    }

    public void setLaunchCode(String launchCode) {
        this.launchCode = launchCode;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
