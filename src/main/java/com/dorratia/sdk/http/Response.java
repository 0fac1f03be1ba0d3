/*
 * Result of one request: status code, header fields, body text and URL.
 */
package com.dorratia.sdk.http;

import java.util.List;
import java.util.Map;

/**
 * 请求的应答
 */
public class Response {
	public int responseCode = -1;
	public Map<String, List<String>> responseHeader = null;
	public String responseContent = null;
	public String url = null;
}
