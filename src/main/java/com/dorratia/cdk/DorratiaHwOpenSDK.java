/*
 * Process-wide facade that the game calls to reach the channel adapter. init must run first: it
 * records the Application, creates the adapter once, lets the adapter set itself up, and starts a
 * background fetch of aggregator params whose result the adapter receives on the UI thread. The
 * other public methods forward straight to that adapter, so calling them before init dereferences
 * a null channel. pay turns a PayOrder into JSON before forwarding, and isGamePay reports the
 * switch that the params fetch stored.
 */
package com.dorratia.cdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dorratia.Channel;
import com.dorratia.cdk.util.ManifestMetaDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game's entry to the aggregator: drives the channel adapter and hands its results to the game's
 * DorratiaCallback.
 */
public class DorratiaHwOpenSDK {
    private static final String TAG = "[DorratiaOpenSDK]";
    // 聚合参数地址的 meta-data 键
    private static final String PARAMS_URL_KEY = "com.dorratia.cdk.paramsUrl";

    /**
     * Created lazily under the class lock in getInstance; the private constructor leaves this as
     * the only instance.
     */
    private static DorratiaHwOpenSDK instance;

    private AbstractSDK channel;
    /**
     * EventJsonUtil reads this to open its asset; it stays null until init runs, and that lookup
     * then returns null.
     */
    Application application;

    private DorratiaHwOpenSDK() {
    }

    public static synchronized DorratiaHwOpenSDK getInstance() {
        if (instance == null) {
            instance = new DorratiaHwOpenSDK();
        }
        return instance;
    }

    /**
     * 初始化渠道，并获取聚合参数
     */
    public void init(Activity activity, DorratiaCallback callback) {
        Log.d(TAG, "init");
        application = activity.getApplication();
        // The adapter is built once; a repeat init reuses it but still repeats
        // applicationImplement, the adapter's init and the params fetch.
        if (channel == null) {
            channel = new Channel();
        }
        channel.applicationImplement(application);
        channel.init(activity, callback);
        fetchParams(activity);
    }

    /**
     * GET the aggregator params on a background thread; the outcome goes to the channel on the UI thread.
     */
    private void fetchParams(final Activity activity) {
        // A missing meta-data key gives null here, which makes URL construction throw inside the
        // worker, so the adapter receives a failure carrying the exception text.
        final String paramsUrl = ManifestMetaDataUtil.getMetaDataInApplicaiton(application, PARAMS_URL_KEY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String text;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(paramsUrl).openConnection();
                    // Connect and read each give up after 10 seconds, so an unresponsive server
                    // turns into a failure instead of blocking the thread indefinitely.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    // Only 200 counts as success; for example a 404 reaches the adapter as
                    // ok=false with the text "HTTP 404".
                    if (code == HttpURLConnection.HTTP_OK) {
                        text = readText(conn.getInputStream());
                        ok = true;
                    } else {
                        text = "HTTP " + code;
                    }
                } catch (Exception e) {
                    text = e.toString();
                } finally {
                    // disconnect runs on every path, including after an exception.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Log.d(TAG, "params " + paramsUrl + " -> " + text);
                // Copied into final locals so the inner Runnable can capture them.
                final boolean isOk = ok;
                final String retunString = text;
                // getNetParms runs on the UI thread, so gamePay is always written there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        channel.getNetParms(isOk, retunString);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads to the end of the stream and decodes the bytes as UTF-8; the stream is not closed
     * here, so the caller owns it. EventJsonUtil uses it as well.
     */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    public void login(Activity activity, boolean isRelease) {
        // The environment flag is set before every login, so it follows the latest call.
        channel.setEnvironmentRelease(isRelease);
        channel.login(activity);
    }

    /**
     * 由订单生成渠道支付所需的 json；生成失败时交给渠道 null，由渠道回调支付失败
     */
    public void pay(Activity activity, PayOrder order) {
        // JSONObject.put with a null value removes the key, so a null field of the order is simply
        // absent from the JSON.
        JSONObject payObject = new JSONObject();
        try {
            payObject.put("roleId", order.getRoleId());
            payObject.put("roleLevel", order.getRoleLevel());
            payObject.put("roleName", order.getRoleName());
            payObject.put("areaId", order.getAreaId());
            payObject.put("productId", order.getProductId());
            payObject.put("productName", order.getProductName());
            payObject.put("amount", order.getAmount());
            payObject.put("time", order.getTimestamp());
            payObject.put("gameOrderNo", order.getGameOrderNo());
            payObject.put("sign", order.getSign());
            payObject.put("ext", order.getExtension());
        } catch (JSONException e) {
            Log.e(TAG, "pay json error:" + e.getMessage());
            // Setting null instead of returning means toPay still runs exactly once per pay call.
            payObject = null;
        }
        channel.toPay(activity, payObject, order);
    }

    public void logout(Activity activity) {
        channel.logout(activity);
    }

    public void exit(Activity activity) {
        channel.exit(activity);
    }

    public void report(Activity activity, int reportType, RoleInfo roleInfo) {
        channel.report(activity, reportType, roleInfo);
    }

    public void gameEventReport(Activity activity, EventInfo eventInfo, RoleInfo roleInfo) {
        channel.gameEventReport(activity, eventInfo, roleInfo);
    }

    public void openUserCenter(Activity activity) {
        channel.openUserCenter(activity);
    }

    public void openCustomServiceCenter(Activity activity) {
        channel.openCustomServiceCenter(activity);
    }

    /**
     * 回调 onGamePay，值为聚合参数中的支付开关
     */
    public void isGamePay() {
        // Reads the adapter's current value: false until a params fetch succeeds, and unchanged by
        // a failed fetch.
        channel.dorratiaCallback.onGamePay(channel.gamePay);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
