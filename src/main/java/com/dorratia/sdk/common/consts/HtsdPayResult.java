package com.dorratia.sdk.common.consts;

/**
 * 	订单的支付结果
 */
public enum HtsdPayResult {
	
	SUCCESS,	//支付成功
	FAIL,		//支付失败
	CANCEL,		//取消支付
	
	/**
	 * These four mark the step at which the pay flow stopped, unlike the plain FAIL.
	 */
	PAY_SWITCH_FAIL,	//获取支付开关失败
	CREATE_ORDER_FAIL,	//创建订单失败
	NO_PRODUCT_ID,		//没有商品id
	NOT_SUPPORTED_PAY,	//不支持的支付方式
}
