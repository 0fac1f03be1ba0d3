/*
 * Receives the status GooglePlayManager.payFinish reports when a payment ends.
 */
package com.dorratia.sdk.pay.googleplay;

public interface IGooglePlayCallBack {
    /**
     * @param status 支付状态
     */
    void googlePayResult(GooglePayStatus status);
}
