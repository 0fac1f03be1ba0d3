package com.dorratia.sdk.pay.googleplay;

/**
 * @enumClassName: GooglePayStatus
 * @enumDescription: GooglePay状态码
 */
public enum GooglePayStatus {
    // 支付成功
    SUCCESS(100),

    // BillingClient连接失败
    DISCONNECTED(101),

    // 用户取消支付
    USER_CANCEL(102),

    // 支付失败
    ERROR(103),

    // 产品Id为空或在GooglePlay中查询不到
    ITEM_UNAVAILABLE(104),

    ITEM_NOT_OWNED(105),

    // 唤起支付失败
    LAUNCH_BILLING_FAIL(106),

    // 产品核销失败
    CONSUME_FAIL(107),

    // 订单号为空
    ORDER_UNAVAILABLE(108),

    // SDK未初始化
    UNINITIALIZED(109),
    ;

    /**
     * Each constant carries a fixed code from 100 to 109, and callers read it through getStatus.
     */
    GooglePayStatus(int status) {
        this.status = status;
    }

    private int status;

    public int getStatus() {
        return status;
    }

}
