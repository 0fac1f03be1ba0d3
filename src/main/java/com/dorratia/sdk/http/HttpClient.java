/*
 * Sends HTTP GET and POST requests over HttpURLConnection, either synchronously or on a shared
 * three-thread pool. The asynchronous get and post wrap the synchronous versions in a retry loop
 * bounded by Request.retry and report through Callback on the pool thread. Synchronous get throws
 * on any non-200 code and decompresses gzip bodies, while synchronous post returns non-200 replies
 * without a body. Both read the body with toString and disconnect in a finally block.
 */
package com.dorratia.sdk.http;

import android.util.Log;

import com.dorratia.sdk.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * 请求的客户端，提供Get和Post方法的请求
 */
public class HttpClient {

	private final static String TAG = "HttpClient";

	/**
	 * Fixed pool of three threads with an unbounded queue: at most three requests run at once and
	 * the rest wait in order. Callbacks run on these threads, not on the Android main thread.
	 */
	public static ExecutorService executorService = new ThreadPoolExecutor(
            3, 3, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

	/**
	 * 通过Get发送请求，异步的
	 * @param request 请求
	 * @param callback 请求回调
	 */
	public static void get(final Request request, final Callback callback){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Counts attempts: with retry 3, failures move it to 2, 3, then 4, so onFailure
				// comes after the third failed attempt; a retry of 1 or less allows one attempt.
				int retryTemp = 1;
				while(true){
					try {
						// The synchronous get throws IOException on any non-200 code, so server
						// errors are retried like connection failures.
						Response resp = get(request);
						if(resp.responseCode==HttpURLConnection.HTTP_OK){
							callback.onResponse(resp);
						}else{
							callback.onFailure(request, new IOException("Server Side is Error!"));
						}
						break;
					} catch (IOException e) {
						retryTemp++;
						if(retryTemp>request.retry){
							callback.onFailure(request, e);
							break;
						}
					}	
				}
			}
		};
		executorService.execute(runnable);
	}
	
	/**
	 * 通过Get发送请求，同步的
	 * @param request 请求参数
	 * @return 返回应答结果
	 * @throws IOException 请求失败或应答码不为200时
	 */
	public static Response get(Request request) throws IOException {
		// 请求的URL地址
		URL url = null;
		try {
			// A malformed URL is reported as an IOException carrying the URL, the same type as
			// network failures.
			url = new URL(request.url);
		} catch (MalformedURLException e) {
			throw new IOException("Create Url object error! url="+request.url);
        }

		Response response = null;
		HttpURLConnection httpConnection = null;
		InputStream in = null;
		try {
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
	        httpConnection.setConnectTimeout(request.connTimeout);
	        httpConnection.setReadTimeout(request.readTimeout);
	        httpConnection.setUseCaches(false);
			// init header
			if (request.requestHeader != null) {
				for (Map.Entry<String, String> entry : request.requestHeader
						.entrySet()) {
					// A rejected header is retried once with its key and value trimmed. A header
					// rejected again, or any other failure, drops that header silently.
					try {
						httpConnection.setRequestProperty(entry.getKey(),
								entry.getValue());
					} catch (IllegalArgumentException err) {
						try {
							httpConnection.setRequestProperty(entry.getKey().trim(),
									entry.getValue().trim());
						} catch (IllegalArgumentException again) {
						}
					} catch (Exception err) {
					}
				}
			}
			// getResponseCode opens the connection and sends the request, so every header must be
			// set before this line.
			int responseCode = httpConnection.getResponseCode();
			
			response = new Response();
			response.responseCode = responseCode;
			// The Response is filled before the status check, but on a non-200 code it is
			// discarded along with the thrown exception.
			response.responseHeader = httpConnection.getHeaderFields();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server Side is Error!");
			}

			// get encoding and response body
			String contentEncoding = httpConnection.getHeaderField(
					"Content-Encoding");
			in = httpConnection.getInputStream();
			// Only the exact value gzip triggers decompression; any other encoding is read as is.
			if ("gzip".equals(contentEncoding)) {
				in = new GZIPInputStream(in);
			}
			response.responseContent = toString(in);
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) {}
			}
			if (httpConnection != null)
				httpConnection.disconnect();
		}

		return response;
	}

	public static void post(final Request request, final String content, final Callback callback) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int retryTemp = 1;
				Response resp = null;
				while(true){
					try {
						// The synchronous post returns non-200 replies instead of throwing, so
						// they reach onFailure without a retry. Once a reply has come, an exception
						// thrown by a callback ends the request without another attempt.
						resp = post(request, content);
						// Logs the URL and the response code at debug level for every attempt that
						// gets a reply. Headers, body and reply carry tokens and passwords.
						Log.d("htsd_http", request.url + "\n请求结果：" + resp.responseCode);
						if(resp.responseCode==HttpURLConnection.HTTP_OK){
							callback.onResponse(resp);
						}else{
							callback.onFailure(request, new IOException("Server Side is Error!"));
						}
						break;
					} catch (Exception e) {
						if (resp != null) {
							break;
						}
						// Same count as in get: with retry 3, the third failed attempt reaches
						// onFailure.
						retryTemp++;
						if(retryTemp>request.retry){
							callback.onFailure(request, e);
							break;
						}
					}	
				}
			}
		};
		executorService.execute(runnable);
	}

	/**
	 * 通过Post发送请求
	 * @throws Exception
	 */
	public static Response post(Request request, String content) throws Exception {

		URL url = null;
		try {
			url = new URL(request.url);
		} catch (MalformedURLException e) {
			throw new IOException("Create Url object error! url="+request.url);
        }

		Response response = null;
		HttpURLConnection httpConnection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			httpConnection = (HttpURLConnection) url.openConnection();

			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setConnectTimeout(request.connTimeout);
			httpConnection.setReadTimeout(request.readTimeout);
			httpConnection.setUseCaches(false);
            // Set before the custom headers, so a Content-Type entry in requestHeader replaces
            // this value.
            httpConnection.setRequestProperty("Content-Type", "application/json");

			// init header
			if (request.requestHeader != null) {
				for (Map.Entry<String, String> entry : request.requestHeader
						.entrySet()) {
					httpConnection.setRequestProperty(entry.getKey(),
							entry.getValue());
				}
			}

			// When StringUtils.isEmpty reports the content as empty, no body is written.
			if (!StringUtils.isEmpty(content)) {
				out = httpConnection.getOutputStream();
				// 这里只把数据直接发送出去
				out.write(content.getBytes("UTF-8"));
			}

			int responseCode = httpConnection.getResponseCode();
			response = new Response();
			response.url = request.url;
			response.responseCode = responseCode;
			response.responseHeader = httpConnection.getHeaderFields();

			// For a non-200 code the response keeps its code and headers, but responseContent
			// stays null.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = httpConnection.getInputStream();
				response.responseContent = toString(in);
				// Closed here and set to null so the finally block does not close it again.
				in.close();
				in = null;
			}
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception e) {}
			}

			if (in != null) {
				try { in.close(); } catch (IOException e) {}
			}

			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		
		return response;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines without separators, so a body of
	 * a, newline, b comes back as ab. Closing the reader also closes the stream passed in.
	 */
	private static String toString(InputStream inputStream) throws IOException {
        //字符流的缓冲区
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
        String temp = br.readLine();
        //保存数据
        StringBuffer sb = new StringBuffer();
        while (temp != null) {
            sb.append(temp);
            temp = br.readLine();
        }
        br.close();
        return sb.toString();
	}

}
