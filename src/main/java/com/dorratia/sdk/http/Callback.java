package com.dorratia.sdk.http;

/**
 * 请求回调
 */
public interface Callback {
	/**
	 * 当请求失败时
	 */
	public void onFailure(Request request, Exception exception);
	
	/**
	 * 当请求成功时
	 */
	public void onResponse(Response response);
}
