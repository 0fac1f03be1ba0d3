/*
 * Payment channels; getType supplies the segment that HtsdUrlConst.getReqOrderNOUrl appends to the
 * prepay path.
 */
package com.dorratia.sdk.common.consts;

/**
 * 	支持支付的方式枚举
 */
public enum HtsdPayType {
	GOOGLE_PAY("google"),	//google支付
	MYCARD_PAY("myCard"),	//mycard支付
	PAYPAL_PAY("paypal");	//paypal支付
	
	private String payType;
	
	HtsdPayType(String name) {
		this.payType=name;
	}
	
	public String getType() {
		return payType;
	}
}
