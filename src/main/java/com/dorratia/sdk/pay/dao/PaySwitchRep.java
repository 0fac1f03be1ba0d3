/*
 * Turns the server's paySwitchs text into on/off flags for the Google, MyCard and PayPal channels,
 * a count of enabled channels, and one preferred pay type.
 */
package com.dorratia.sdk.pay.dao;

import com.dorratia.sdk.common.consts.HtsdPayType;
import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.utils.IJsonParse;

import org.json.JSONObject;

public class PaySwitchRep extends Result implements IJsonParse {

    private int google = 0;
    private int mycard = 0;
    private int paypal = 0;
    private int count = 0;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        if (this.data == null) {
            return;
        }
        try {
            // A missing or empty value falls back to google.
            String paySwitch = this.data.optString("paySwitchs", "google");
            if ("".equals(paySwitch)) {
                paySwitch = "google";
            }

            // Matching is by substring, so google,paypal sets google and paypal and leaves count
            // at 2, while a value naming none of the three leaves every flag 0.
            if (paySwitch.contains("google")) {
                google = 1;
                count++;
            }

            if (paySwitch.contains("mycard")) {
                mycard = 1;
                count++;
            }

            if (paySwitch.contains("paypal")) {
                paypal = 1;
                count++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getGoogle() {
        return google == 1;
    }

    public boolean getMycard() {
        return mycard == 1;
    }

    public boolean getPaypal() {
        return paypal == 1;
    }

    /**
     * Picks in the order Google, MyCard, PayPal, and returns GOOGLE_PAY even when no flag is set,
     * such as when data was null.
     */
    public HtsdPayType getOnePay() {

        HtsdPayType payType = HtsdPayType.GOOGLE_PAY;
        if (getGoogle()) {
            payType = HtsdPayType.GOOGLE_PAY;
        } else if (getMycard()) {
            payType = HtsdPayType.MYCARD_PAY;
        } else if (getPaypal()) {
            payType = HtsdPayType.PAYPAL_PAY;
        }

        return payType;
    }

    public int getCount() {
        return count;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }
}
