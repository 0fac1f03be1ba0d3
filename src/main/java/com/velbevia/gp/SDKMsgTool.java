/*
 * Routes JSON messages from the Egret JS layer to the Dorratia SDK and answers through
 * callExternalInterface("sendToJS", ...) with a JSON object holding "key" and usually "data".
 * msgHandler dispatches on "key"; SDK results come back asynchronously through the single
 * DorratiaCallback that initSdk registers, and that callback builds most replies. Static fields
 * carry state between these paths. isState, isInit and sdkInit must all be true before InitHandler
 * announces init. Login progress lives in hadLogin and loginResponse, switching in isSwitching,
 * and the last order in payInfo.
 */
package com.velbevia.gp;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorratia.cdk.EventInfo;
import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.cdk.LoginParams;
import com.dorratia.cdk.PayOrder;
import com.dorratia.cdk.RoleInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;

/**
 * Static bridge between the Egret JS layer and the Dorratia SDK. JS sends JSON messages with a "key"
 * field, and results go back through callExternalInterface as JSON with "key" and "data".
 */
public class SDKMsgTool {
    /**
     * Used for every reply to JS. msgHandler replaces it on each message.
     */
    public static EgretNativeAndroid nativeAndroid;
    /**
     * The activity passed to every SDK call. Both msgHandler and initSdk set it.
     */
    public static MainActivity context;
    public static boolean isInit = false; // 是否子游戏加载完成
    public static boolean isState = false; // 是否白鹭引擎实例出
    /**
     * Set true by onInitResult code 0 and false after a failed init. loginHandler will not start a
     * first login until it is true.
     */
    public static boolean sdkInit = false; // 是sdk 是否加载完成


    private static JSONObject loginInfo;// 登录参数
    /**
     * Holds the reply map of the last successful SDK login. Nothing in this class clears it, so
     * once set, loginHandler skips its checks and calls the SDK again directly.
     */
    private static Map loginResponse;// 登录回调参数
    /**
     * Filled by gamePay and read by onPayResult for the success event, so each new order replaces
     * the data of the previous one.
     */
    private static Map payInfo;// 支付数据

    /**
     * Set before the first SDK login starts, and this class never resets it. Further "login"
     * messages are then ignored until a login has succeeded.
     */
    private static boolean hadLogin  = false; // 是否登录
    /**
     * Taken from the last successful login and attached to every role report. It is null before
     * any login succeeds.
     */
    private static String snOpenId; // 玩家唯一标识
    public static boolean isSwitching = false; // 账号是否切换
    private static boolean afterLogin = false; // 登陆后台
    private static boolean needReLogin = false; // 是否需要重新登陆

    private static Handler mHandler;


    /**
     * Stores the activity and engine, parses msg with org.json and dispatches on "key". Invalid
     * JSON, a missing "key", or a missing "data" or "type" that a case needs throws JSONException.
     * The exception is printed and the message is dropped.
     */
    public static void msgHandler(String msg, MainActivity context, EgretNativeAndroid nativeAndroid) {
        SDKMsgTool.context = context; // 获取activity的实例
        SDKMsgTool.nativeAndroid = nativeAndroid;
        try {
            org.json.JSONObject jsonObj = new org.json.JSONObject(msg);

            String key = jsonObj.getString("key");

            switch (key) {
                case "init": // 初始化
                    isInit = true;
                    InitHandler();
                    break;
                case "login":// 自动登录
                    context.hideLoadingView();
                    // The data string is parsed again with fastjson, so loginInfo is a fastjson
                    // object; loginHandler only checks that it is non-null.
                    String logindata = jsonObj.getString("data");
                    loginInfo = JSON.parseObject(logindata);
                    Log.i("ContentValues", "==========login游戏初始化=============" + jsonObj.getString("data"));
                    loginHandler();
                    break;
                case "relogin":// 重新登录
                    Log.i("ContentValues", "==========重新登录=============" + jsonObj.optString("data"));
                    // Goes straight to the SDK and skips every check loginHandler makes.
                    loginCall();
                    break;
                case "pay":// 充值
                    gamePay(JSON.parseObject(jsonObj.getString("data")));
                    break;
                case "clean": // 清理
                    cleanCache();
                    break;
                case "gameReport": // 数据上报
                    // "type" sits at the top level of the message, beside the nested "data"
                    // object.
                    gameEventReport(jsonObj.getInt("type"), jsonObj.getJSONObject("data"));
                    break;
                case "switchaccount": // 账号切换
                    // Only one switch may run at a time. onLogout clears the flag when the SDK
                    // reports the logout that switchAccount started.
                    if (isSwitching) {
                        Log.i("ContentValues", "账号切换中");
                        return;
                    }
                    isSwitching = true;
                    switchAccount();
                    break;
                case "my_center": // mycenter
                    openMyCenter();
                    break;
                case "call_center":
                    openCallCenter();
                    break;

                case "adjustUpload": // adjustUpload
                    adjustUpload(jsonObj.getString("data"));
                    break;
                case "showFocus":// showFocus
                // "showFocus" and "openFaceBookUrl" both open the SDK user center.
                case "openFaceBookUrl":
                    openFaceBookUrl();
                    break;
                case "isGamePay": // 支付开关
                    isGamePay();
                    break;
                case "logout": // logout，之后同样回传刘海高度
                    // onLogout later sends its own "logout" or "switchaccount" reply, separate
                    // from the height reply sent here.
                    logout();
                case "getSafeHeight":// 刘海高度
                    getSafeHeight();
                    break;
                // Unknown keys are ignored without any reply.
                default:
                    break;
            }
        } catch (JSONException jsonException) {
            System.out.println(jsonException);
        }
    }
    public static void roleCreate() {

    }
    public static void roleUpgrade() {

    }
    public static String getVer(String jsonData) {
        return null;
    }
    public static void openCallCenter() {
        DorratiaHwOpenSDK.getInstance().openCustomServiceCenter(context);
    }
    // 清理游戏缓存

    private static void cleanCache() {
        // UpdateProxy.rootPath is passed to FileUnit.deleteFile, then JS receives {"key":"clean"}
        // with no data.
        System.out.println("清理缓存" + UpdateProxy.rootPath);
        FileUnit.deleteFile(UpdateProxy.rootPath);
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("key", "clean");
            nativeAndroid.callExternalInterface("sendToJS", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Called by the "init" message and by a successful SDK init when isState is set. Every call
     * that finds all three flags true sends {"key":"init"}, so whichever of those calls comes last
     * announces the init.
     */
    public static void InitHandler() {
        if (!isState) {
            Log.i("ContentValues", "白鹭引擎 未初始化");
            return;
        }
        if (!isInit) {
            Log.i("ContentValues", "游戏 未初始化");
            return;
        }
        if (!sdkInit) {
            Log.i("ContentValues", "SDK 未初始化");
            return;
        }
        Log.i("ContentValues", "通知Js 原生初始化完成");
        Map backinit = new HashMap<String, Object>();
        backinit.put("key", "init");
        Log.i("ContentValues", "通知Js 原生初始化完成"+ nativeAndroid);
        nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(backinit));
    }


    //登录接口 手动自动登陆处理
    public static void loginHandler() {
        try {
            System.out.println("登录接口调用！！！！");
            // No login has succeeded yet. A first login needs a finished SDK init and loginInfo
            // from a "login" message. Once loginResponse is set, every "login" message logs in
            // again.
            if (loginResponse == null) {
                if (!sdkInit) {
                    Log.i("ContentValues", "SDK 未初始化");
                    return;
                }
                if (hadLogin) {
                    Log.i("ContentValues", "已登录");
                    return;
                }
                if (loginInfo == null) {
                    Log.i("ContentValues", "游戏为初始化");
                    return;
                }
                // The flag is set before the SDK call, so a "login" message that arrives during
                // the SDK flow is ignored even if that login is later cancelled or fails.
                hadLogin = true;
                loginCall();
            } else {
                Log.i("ContentValues", "断网 重登 ");
                loginCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //游戏充值
    public static void gamePay(JSONObject info) {
        // Builds a PayOrder from the JS fields. Any exception sends pay data 1 and the SDK is
        // never called. Otherwise the outcome arrives in onPayResult: 0 for success, 2 for cancel,
        // 1 for failure.
        Log.i("ContentValues", "充值操作 ");
        PayOrder data = new PayOrder();
        // payInfo is replaced before parsing, so an order refused by a field setter leaves it
        // empty.
        payInfo = new HashMap<String, Object>();
        try {
            data.setAreaId(info.getString("areaId"));
            data.setAreaName(info.getString("areaName"));// 区服名称
            data.setRoleId(info.getString("roleId"));
            data.setRoleName(info.getString("roleName"));
            data.setRoleLevel(info.getInteger("roleLevel"));
            data.setProductId(info.getString("productId"));
            data.setProductName(info.getString("productName"));
            data.setProductDescribe(info.getString("productDescribe"));
            // vipGrade arrives as a string and is parsed. A non-numeric value throws, and the catch
            // below refuses the order.
            data.setVipGrade(Integer.valueOf(info.getString("vipGrade")));
            data.setExtension(info.getString("extension"));
            data.setAmount(info.getInteger("amount"));
            data.setGameOrderNo(info.getString("gameOrderNo"));
            data.setTimestamp(info.getInteger("timestamp"));
            data.setSign(info.getString("sign"));

            // The amount is divided by 100 for the event data, so 499 becomes 4.99. A missing
            // amount throws NullPointerException here at the latest, and the catch below refuses
            // the order.
            Double amount = (info.getInteger("amount")*1.0)/(100.0);
            // 完成支付广告打点数据
            payInfo.put("amount", amount);
            // The currency is always "USD", whatever the product is.
            payInfo.put("currency", "USD");
            payInfo.put("order_id", info.getString("gameOrderNo"));
            payInfo.put("goods_id", info.getString("productId"));
        } catch (Exception e) {
            Log.e("ContentValues", e.getMessage());
            // An order with a missing or malformed field is not started: JS gets the pay failure.
            Map callback = new HashMap();
            callback.put("key", "pay");
            callback.put("data", 1);
            nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(callback));
            return;
        }

        // Reached only when every field was read. The result comes back through onPayResult.
        DorratiaHwOpenSDK.getInstance().pay(context, data);
    }

    public static void logout() {
        DorratiaHwOpenSDK.getInstance().logout(context);
    }
    public static void exit() {
        DorratiaHwOpenSDK.getInstance().exit(context);
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name. If it is not found (id 0),
     * the height is 0. Replies {"key":"getSafeHeight","data":{"safeHeight":N}} with N in pixels.
     */
    public static void getSafeHeight(){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
        int safeHeight = 0;
        if (resourceId > 0) {
            safeHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("ContentValues", "safeHeight:" + safeHeight);
        Map backSafe = new HashMap();
        Map data = new HashMap();
        data.put("safeHeight", safeHeight);
        backSafe.put("key", "getSafeHeight");
        backSafe.put("data", data);
        nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(backSafe));
    }
    //登录接口 统一处理
    private static void loginCall() {
        // The SDK flag is the inverse of ComConst.isTest, so it is true outside test mode. The
        // result arrives in onLoginResult.
        Log.d("ContentValues", "自动登录..登录环境为--." + !ComConst.isTest);
        DorratiaHwOpenSDK.getInstance().login(context, !ComConst.isTest);

    }


    // 手动登录
    private static void relogin() {
        Log.d("ContentValues", "调用手动登录..." + JSON.toJSONString(loginInfo));
        loginInfo.getBoolean("isTest");
    }

    /*
     * 初始化处理
     * @param initCallback
     */
    public static void initSdk(MainActivity activity, DorratiaInitCallback initCallback) {
        SDKMsgTool.context = activity;

        // One callback object receives every SDK result. Each reply to JS goes through
        // nativeAndroid, which msgHandler sets.
        DorratiaHwOpenSDK.getInstance().init(activity, new DorratiaCallback() {
            // 初始化返回 code:0 成功，其他失败后重试
            @Override
            public void onInitResult(int code, String msg) {
                // On success, initCallback is told first. InitHandler runs only if the engine flag
                // is already set; otherwise the later "init" message completes the handshake.
                if (code == 0) {
                    initCallback.initSuccess(0);
                    Log.i("DorratiaOpenSDK", "init success");
                    sdkInit = true;
                    if (isState) {
                        InitHandler();
                    }
                } else {
                    Log.i("DorratiaOpenSDK", "init fail");
                    // A failure retries at once by calling initSdk again, which registers a new
                    // callback. There is no count or delay, so retries continue until code 0
                    // arrives.
                    initSdk(activity, initCallback);
                    sdkInit = false;
                }
            }
            //  登录返回 code:-997 成功 ;  -998 取消 ;  其他 失败
            @Override
            public void onLoginResult(int code, LoginParams loginParams) {
                Map callback = new HashMap();
                Map data = new HashMap();
                callback.put("key", "login");
                // On success, data carries the SDK ids, sign, user info and zoneKey with retCode
                // 0. loginResponse points to the same callback map, so it also holds the data that
                // is added below.
                if (code == -997) {
                    Log.i("DorratiaOpenSDK", "login success");
                    Log.i("DorratiaOpenSDK", "openId:" + loginParams.getOpenId());
                    snOpenId = loginParams.getSnOpenId();
                    data.put("openId", loginParams.getOpenId());
                    data.put("snOpenId", loginParams.getSnOpenId());
                    data.put("sign", loginParams.getSign());
                    data.put("snUserInfoJson", loginParams.getSnUserInfoJson());
                    data.put("zoneKey", ComConst.zoneKey);
                    data.put("retCode", 0);
                    loginResponse = callback;
                } else if (code == -998) {
                    Log.i("DorratiaOpenSDK", "login cancel");
                    data.put("retCode", 1);
                } else {
                    Log.i("DorratiaOpenSDK", "login fail");
                    data.put("retCode", 1);
                }
                callback.put("data", data);
                nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(callback));
            }
            //账号切换成功
            @Override
            public void onSwitchAccount(LoginParams loginParams) {
                Log.i("DorratiaOpenSDK", "switchAccount success");
                Map callback = new HashMap();
                callback.put("key", "logout");
                callback.put("data", 0);
                nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(callback));
            }
            //退出登录
            @Override
            public void onLogout() {
                Log.i("DorratiaOpenSDK", "logout success");
                Map callback = new HashMap();
                // A logout that switchAccount started is answered as "switchaccount" and clears
                // the flag, so another switch can start.
                if (isSwitching) {
                    callback.put("key", "switchaccount");
                    isSwitching = false;
                } else {
                    callback.put("key", "logout");
                }
                callback.put("data", 0);
                nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(callback));
            }

            //充值结果通知
            @Override
            public void onPayResult(int code, String msg) {
                // -996 means success and sends data 0, then reports a "pay_ok_every" event. -994
                // means cancel and sends data 2; any other code sends data 1.
                if (code == -996) {
                    Log.i("DorratiaOpenSDK", "pay success");
                    Map callback = new HashMap();
                    callback.put("key", "pay");
                    callback.put("data", 0);
                    nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(callback));
                    //充值成功打点
                    Map payMap = new HashMap();
                    payMap.put("event", "pay_ok_every");
                    // payInfo is serialized to a string before being placed in payMap, so pointExt
                    // is JSON text inside JSON, and adjustUpload reads it back with getString.
                    payMap.put("pointExt", JSON.toJSONString(payInfo));
                    adjustUpload(JSON.toJSONString(payMap));
                } else if (code == -994) {
                    Log.i("DorratiaOpenSDK", "pay cancel");
                    Map callback = new HashMap();
                    callback.put("key", "pay");
                    callback.put("data", 2);
                    nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(callback));
                } else {
                    Log.i("DorratiaOpenSDK", "pay fail");
                    Map callback = new HashMap();
                    callback.put("key", "pay");
                    callback.put("data", 1);
                    nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(callback));
                }
            }
            //退出游戏
            @Override
            public void onExit() {
                Log.i("DorratiaOpenSDK", "exit success");
                // The engine is stopped first, then System.exit(0) ends the process.
                nativeAndroid.exitGame();
                System.exit(0);
            }

            //获取游戏支付开关
            @Override
            public void onGamePay(Boolean isPay) {
                Log.i("DorratiaOpenSDK", "isPay:" + isPay);
                Map payRequestData = new HashMap();
                payRequestData.put("key", "isGamePay");
                payRequestData.put("data", isPay);
                nativeAndroid.callExternalInterface("sendToJS", JSON.toJSONString(payRequestData));
            }
        });
    }

    // 游戏数据上报
    public static void gameEventReport(int type, org.json.JSONObject data) {
        // getString and getInt throw JSONException for missing keys, and a non-numeric vipGrade
        // throws NumberFormatException. The exception is printed and nothing is reported. An empty
        // roleName returns silently.
        try {
            // roleName is read first, so a blank name stops the report before any other field is
            // read.
            String roleName = data.getString("roleName");
            if (roleName == null || roleName.isEmpty()) {
                return;
            }
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setOpenId(data.getString("openId"));
            roleInfo.setSnOpenId(snOpenId);
            roleInfo.setAreaId(data.getString("areaId"));
            roleInfo.setAreaName(data.getString("areaName"));// 区服名称
            roleInfo.setRoleId(data.getString("roleId"));
            roleInfo.setRoleName(data.getString("roleName"));
            roleInfo.setRoleLevel(data.getInt("roleLevel"));

            // Only type 2 carries a creation time, set to the current moment.
            if(type == 2){
                roleInfo.setCreateTime( new Date(System.currentTimeMillis()));
            }
            roleInfo.setMoneyNum(data.getInt("moneyNum"));
            roleInfo.setVipGrade(Integer.valueOf(data.getString("vipGrade")));
            roleInfo.setFamilyID(data.getString("familyID"));
            roleInfo.setFamilyName(data.getString("familyName"));
            // Turnup is always sent as 1.
            roleInfo.setRoleTurnup(1);

            DorratiaHwOpenSDK.getInstance().report(context, type, roleInfo);
        } catch (JSONException | NumberFormatException e) {
            System.out.println(e);
        }

    }
    //触发广告打点
    public static void adjustUpload(String pointData) {
        // Called for the "adjustUpload" message and after a successful payment. Nothing is sent
        // unless "event" is non-empty.
        JSONObject point = JSONObject.parseObject(pointData);
        String event = point.getString("event");
        if(event==null || event.isEmpty()){
            return;
        }
        EventInfo eventInfo = new EventInfo();
        // The point type is always "issue01"; only the name, token and extension vary.
        eventInfo.setPointType("issue01");// 打点类型
        eventInfo.setPointName(point.getString("event"));// 打点名字

        // The token and extension are optional and are set only when present.
        if(point.getString("eventToken")!=null){
            eventInfo.setPointToken(point.getString("eventToken"));// 打点token
        }
        if(point.getString("pointExt")!=null){
            eventInfo.setPointExt(point.getString("pointExt"));// 支付打点 充值需要绑定
        }

        // The report carries an empty RoleInfo, so no role details go with the event.
        RoleInfo roleInfo = new RoleInfo();

        DorratiaHwOpenSDK.getInstance().gameEventReport(context, eventInfo, roleInfo);
    }
    //切换账号
    public static void switchAccount() {
        // Logging out is the whole switch. The reply comes from onLogout as "switchaccount"
        // because msgHandler set isSwitching before this call.
        DorratiaHwOpenSDK.getInstance().logout(context);
    }

    //查询回馈
    public static void openMyCenter() {
        // "my_center" and "call_center" open the same customer service center.
        DorratiaHwOpenSDK.getInstance().openCustomServiceCenter(context);
    }
    //获取游戏支付开关接口
    public static void isGamePay() {
        // The answer arrives asynchronously in onGamePay as an "isGamePay" message.
        DorratiaHwOpenSDK.getInstance().isGamePay();
    }
    //打开用户中心
    public static void openFaceBookUrl() {
        DorratiaHwOpenSDK.getInstance().openUserCenter(context);
    }
    /**
     * 生成随机数字串（五位随机数 + 日期）
     * */
    public static String getRandomString(){
        // 日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date = sdf.format(new Date());
        // 随机数
        Random random = new Random();
        // nextDouble lies in [0,1), so the product truncates to 0 through 89999 and the sum to
        // 10000 through 99999, always five digits. For example, 0.5 gives 45000 + 10000 = 55000,
        // followed by the eight-digit date.
        int randNum = (int) (random.nextDouble() * 90000.0) + 10000; // [10000,99999]
        return (randNum + date);
    }

    /**
     * Returns null for text that is not a JSON object, after printing the stack trace.
     */
    public static org.json.JSONObject parseJson(String data) {
        try{
            return new org.json.JSONObject(data);
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }

    }
}
