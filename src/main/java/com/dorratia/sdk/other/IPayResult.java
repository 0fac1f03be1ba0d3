/*
 * Callback that receives the outcome of a payment attempt.
 */
package com.dorratia.sdk.other;

import com.dorratia.sdk.common.consts.HtsdPayResult;

public interface IPayResult {
    void onPayResult(HtsdPayResult htsdPayResult);
}
