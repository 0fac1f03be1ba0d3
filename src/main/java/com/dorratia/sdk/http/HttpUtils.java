/*
 * Convenience wrappers that build a Request with default timeouts and retry count from a URL and
 * an optional header map, then call the matching HttpClient method.
 */
package com.dorratia.sdk.http;

import java.io.IOException;
import java.util.Map;

/**
 * HTTP请求的工具类，方便快速的get或者post
 */
public class HttpUtils {
	/**
	 * 通过get直接请求
	 */
	public static void get(String url, Map<String, String> header, Callback callback){
		Request req = new Request(url);
		// The map is stored by reference, not copied, so later changes by the caller reach the
		// request; a null header leaves requestHeader null, which HttpClient skips.
		if(header!=null){
			req.addRequestHeaders(header);
		}
		HttpClient.get(req, callback);
	}
	
	/**
	 * 通过get同步请求
	 */
	public static Response get(String url, Map<String, String> header) throws IOException{
		Request req = new Request(url);
		if(header!=null){
			req.addRequestHeaders(header);
		}
		return HttpClient.get(req);
	}
	
	public static void post(String url, String content, Map<String, String> header, Callback callback) {
		Request req = new Request(url);
		if(header!=null){
			req.addRequestHeaders(header);
		}
		HttpClient.post(req, content, callback);
	}
	
	public static Response post(String url, String content, Map<String, String> header) throws Exception {
		Request req = new Request(url);
		if(header!=null){
			req.addRequestHeaders(header);
		}
		return HttpClient.post(req, content);
	}
}
