/*
 * Login methods, each paired with the string that getType returns.
 */
package com.dorratia.sdk.common.consts;

/**
 *	登录的方式
 */
public enum HtsdLoginType {
	
	TOURIST("tourist"),	//游客登录或注册
	PHONE("phone"),		//手机号登录或注册
	USERNAME("username"),		//账号登录或注册
	ANDROID("andorid"),		//android账号登录或注册
	
	GOOGLE("google"),	//google账号登录
	FACEBOOK("facebook");	//facebook账号登录
	
	/**
	 * Set once per constant by the constructor and not changed afterward.
	 */
	private String loginType;
	
	HtsdLoginType(String type) {
		this.loginType=type;
	}
	
	public String getType() {
		return loginType;
	}
}
