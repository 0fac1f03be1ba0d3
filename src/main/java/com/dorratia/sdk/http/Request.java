/*
 * Holds the URL, millisecond timeouts, retry count and headers for one HttpClient call.
 */
package com.dorratia.sdk.http;

import com.dorratia.sdk.utils.LogUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求的实体封装
 */
public class Request {
	public int connTimeout = 15*1000;
	public int readTimeout = 15*1000;
	public int retry = 3;
	public String url;
	public Map<String,String>  requestHeader;
	
	public Request(String url){
		if (url.contains(" ")){
			try {
				url = url.substring(0, url.lastIndexOf("/") + 1)
						+ URLEncoder.encode(
						url.substring(url.lastIndexOf("/") + 1),
						"UTF-8");
				url = url.replaceAll("\\+", "%20");
			} catch (Exception e) {
				LogUtils.e("Request_request Exception: "+e.getMessage());
			}
		}
		this.url = url;
	}

	public Request(String url, int connTimeout, int readTimeout){
		this(url);
		this.connTimeout = connTimeout;
		this.readTimeout = readTimeout;
	}
	

	public void addRequestHeader(String key, String value){
		if(requestHeader == null){
			requestHeader = new HashMap<String, String>();
		}
		requestHeader.put(key, value);
	}
	
	public void addRequestHeaders(Map<String, String> reqHeader){
		// Replaces the whole map and drops headers added before; a later addRequestHeader then
		// writes into the caller's map.
		requestHeader = reqHeader;
	}
}
