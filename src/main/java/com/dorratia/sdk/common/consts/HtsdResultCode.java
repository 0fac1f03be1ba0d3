/*
 * Result outcomes with their numeric codes; getCode returns the number, such as 110 for
 * TOKEN_INVALID.
 */
package com.dorratia.sdk.common.consts;

public enum HtsdResultCode {
	SUCCESS(0),	//成功
	FAIL(1),	//失败
	TOKEN_INVALID(110),		//token 失效
	SYS_EXCEPTION(120);	//接口异常
	
	private int code;
		
	HtsdResultCode(int code) {
		this.code=code;
	}
	
	public int getCode() {
		return code;
	}
}
