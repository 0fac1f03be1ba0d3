package com.dorratia.cdk;

/**
 * Login result handed to the game: the ids, sign and the channel's result as JSON text.
 */
public class LoginParams {
    private String openId;
    private String snOpenId;
    private String sign;
    private String snUserInfoJson;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSnOpenId() {
        return snOpenId;
    }

    public void setSnOpenId(String snOpenId) {
        this.snOpenId = snOpenId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSnUserInfoJson() {
        return snUserInfoJson;
    }

    public void setSnUserInfoJson(String snUserInfoJson) {
        this.snUserInfoJson = snUserInfoJson;
    }
}
