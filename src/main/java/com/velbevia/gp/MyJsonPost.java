/*
 * Sends a map as a JSON request body over HttpURLConnection and returns the response text.
 * doPostJsonBack fixes the method to POST, passes no extra headers and decodes the response as
 * UTF-8, then hands off to doRequestJson. doRequestJson serializes the map with binaryify, opens
 * the connection with the timeouts below and writes the body, then reads the whole response into
 * one string. An IOException is printed, and the call then returns null.
 */
package com.velbevia.gp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * 自定义http请求类
 */
public class MyJsonPost {

    private static final String REQUEST_METHOD_POST = "POST";
    private static final String REQUEST_METHOD_GET = "GET";
    /**
     * Both timeouts are in milliseconds, so 10000 allows 10 seconds to connect and 10 seconds for
     * each read.
     */
    private static int CONNECT_TIME_OUT = 10000;
    private static int READ_TIME_OUT = 10000;
    private static String REQUEST_ENCODING = "UTF-8";

    /**
     * Returns the response body, or null if connecting, writing or reading throws an IOException.
     */
    public static String doPostJsonBack(String path, Map<String, Object> map) {
        return doRequestJson(path, null, map, REQUEST_METHOD_POST, REQUEST_ENCODING);
    }
    private static String doRequestJson(String path, Map<String, String> headers, Map<String, Object> object, String method, String responseEncoding) {

        URL url = null;
        HttpURLConnection urlConnection = null;
        String strResponse = null;

        try {
            StringBuilder sb = new StringBuilder();
            byte[] params=null;
            if(object != null){
                // Only a GET URL gets a separator. It is "&" when "?" occurs after the first
                // character of the path, and "?" otherwise.
                if(method.equals(REQUEST_METHOD_GET)){
                    if(path.indexOf("?")>0){
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }
                }
                params = binaryify(object);
            }
            // A POST opens the path unchanged; only GET uses the text built in sb.
            url = new URL(method.equals(REQUEST_METHOD_GET)?(path+sb.toString()):path);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);

            if(headers != null) {
                Iterator headerIterator = headers.entrySet().iterator();

                while(headerIterator.hasNext()) {
                    Map.Entry headerEntry = (Map.Entry)headerIterator.next();
                    urlConnection.setRequestProperty((String)headerEntry.getKey(), (String)headerEntry.getValue());
                }
            }
            // setDoOutput(true) must come before getOutputStream. The body is the bytes from
            // binaryify, with the Content-Length set to their count.
            if(method.equals(REQUEST_METHOD_POST)) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(params.length));
                urlConnection.getOutputStream().write(params, 0, params.length);
                urlConnection.getOutputStream().flush();
                urlConnection.getOutputStream().close();
            }
            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, responseEncoding));
            String temp = bufferedReader.readLine();
            StringBuffer bs = new StringBuffer();

            // Lines are joined without their line breaks, so a response that spans several lines
            // comes back as one string.
            for(; temp != null; temp = bufferedReader.readLine()) {
                bs.append(temp);
            }

            strResponse = bs.toString();
            bufferedReader.close();
            inputStream.close();
            urlConnection.getResponseMessage();
        }catch (IOException e) {
                System.err.println(e);
        }finally {
                // The connection is released in finally, so it is disconnected after both a
                // success and an IOException.
                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
        }

        return strResponse;
    }

    /**
     * Serializes any value to JSON bytes with fastjson. With circular reference detection off, an
     * object met twice is written out in full each time. Dates are written as ISO 8601, and
     * non-string map keys become strings. Prints the exception and returns null if serialization
     * fails.
     */
    public static final <T> byte[] binaryify(T t) {
        try {
            return JSON.toJSONBytes(t, new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.UseISO8601DateFormat, SerializerFeature.WriteNonStringKeyAsString});
        } catch (Exception e) {
            System.err.println(e);
            return null;
        }
    }
}
