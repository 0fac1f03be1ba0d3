/*
 * Parses the order the server created for a payment, reading its number, pay type and product id
 * from the data object of a base Result; GooglePlayManager.launchBilling copies productId and
 * orderNo from it.
 */
package com.dorratia.sdk.pay.dao;

import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.utils.IJsonParse;

import org.json.JSONObject;

public class PayOrderRep extends Result implements IJsonParse {
    // cpOrderNo
    public String orderNo;
    public String payType;
    public String productId;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        if (this.data == null) {
            return;
        }
        try {
            // Missing keys yield empty strings, not null.
            this.payType = this.data.optString("payType", "");
            this.orderNo = this.data.optString("orderNo", "");
            this.productId = this.data.optString("productId", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }
}
