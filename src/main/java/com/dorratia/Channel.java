/*
 * Adapts the shared AbstractSDK contract to the HtsdHwOpenSDK channel singleton by forwarding each
 * call to it. The channel's answers come back through the one IHtsdSdkCallback registered in init
 * and are routed to the base class's success, fail, cancel, logout and exit hooks.
 * applicationImplement has to run before init, because init passes the game id it reads. Two URLs
 * from the network config response are kept for the user-center and customer-service pages, and
 * issue events are relayed to the channel's appsflyerEvent and firebaseEvent calls.
 */
package com.dorratia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dorratia.cdk.AbstractSDK;
import com.dorratia.cdk.EventInfo;
import com.dorratia.cdk.EventJsonUtil;
import com.dorratia.cdk.GameEvent;
import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.PayOrder;
import com.dorratia.cdk.RoleInfo;
import com.dorratia.cdk.util.ManifestMetaDataUtil;
import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdEnvType;
import com.dorratia.sdk.common.consts.HtsdPayResult;
import com.dorratia.sdk.other.IHtsdSdkCallback;
import com.dorratia.sdk.other.LoginParams;
import com.dorratia.sdk.other.PayOrderParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  接入SDK公共类
 *
 */
public class Channel extends AbstractSDK {

    /**
     * Game id read from manifest meta-data in applicationImplement and passed to the channel init;
     * it stays 0 if the read or parse fails.
     */
    private int SN_GAME_ID;

    /**
     * Set by init to the activity that started the channel SDK.
     */
    Activity activity;

    /**
     * Both URLs stay null until getNetParms gets a successful response that contains a data
     * object.
     */
    private String attentionUrl;
    private String customerServiceUrl;

    /**
     * 接入SDK，在application里面读取SN_GAME_ID
     *
     * @param application 应用程序上下文
     */
    @Override
    protected void applicationImplement(Application application) {
        try {
            // A missing key or a non-integer value throws, and the catch below only prints it, so
            // init would then run with the default id 0.
            SN_GAME_ID = Integer.parseInt(ManifestMetaDataUtil.getMetaDataInApplicaiton(application, "SN_GAME_ID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 接入支付接口
     *
     * @param act              应用程序上下文
     * @param payObject        支付json结果
     * @param dorratiaPayOrderBean 汇台支付的订单信息
     */
    @Override
    protected void toPay(Activity act, JSONObject payObject, PayOrder dorratiaPayOrderBean) {
        try {
            // Failures raised in this class use code 1, while failures reported by the channel's
            // payCallback use code 0.
            if (payObject == null) {
                payHtCallFail("\u5e73\u53f0\u652f\u4ed8\u5931\u8d25\uff1a\u8fd4\u56dejson\u4e3anull", 1);
                Log.e("[DorratiaOpenSDK]", "\u652f\u4ed8\u5931\u8d25");
            } else {
                Log.d("[DorratiaOpenSDK]", "\u652f\u4ed8....");
                PayOrderParams params = new PayOrderParams();
                // Every missing key takes a default rather than failing; for example,
                // {"amount":"6"} gives amount "6", roleLevel 0, areaId "0", time 0 and an empty
                // sign.
                params.roleId = payObject.optString("roleId", "");
                params.roleLevel = payObject.optInt("roleLevel", 0);
                params.roleName = payObject.optString("roleName", "");
                params.areaId = payObject.optString("areaId", "0");
                params.productId = payObject.optString("productId", "0");
                params.productName = payObject.optString("productName", "");
                params.amount = payObject.optString("amount", "0");
                params.time = payObject.optInt("time", 0);
                params.gameOrderNo = payObject.optString("gameOrderNo", "0");
                params.sign = payObject.optString("sign", "");
                params.ext = payObject.optString("ext", "");
                // The pay result is not returned here; it arrives later through payCallback in the
                // listener registered by init.
                HtsdHwOpenSDK.getInstance().pay(act, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This catch covers exceptions from building the params and from the pay call itself;
            // both are reported through the same fail path with code 1.
            payHtCallFail("\u5e73\u53f0\u652f\u4ed8\u5931\u8d25\uff1a" + e.getMessage(), 1);
        }
    }


    /**
     * 初始化
     *
     * @param act           应用程序上下文
     * @param htInitCallback 汇台初始化回调
     */
    @Override
    public void init(final Activity act, DorratiaCallback htInitCallback) {
        // The callback is stored before the channel init starts, so it is already set when
        // initCallback fires.
        this.activity = act;
        dorratiaCallback = htInitCallback;
        Log.d("[DorratiaOpenSDK]", "\u521d\u59cb\u5316....");
        //渠道SDK初始化
        HtsdHwOpenSDK.getInstance().init(act, SN_GAME_ID, new IHtsdSdkCallback() {
            @Override
            public void initCallback(boolean success) {
                // With no callback stored, the init result is dropped and neither initHtCallSuc
                // nor initHtCallFail is called.
                if (dorratiaCallback != null) {
                    //初始化SDK回调
                    if (success)//初始化成功
                    {
                        Log.i("[DorratiaOpenSDK]", "\u521d\u59cb\u5316\u6210\u529f");
                        initHtCallSuc();
                    } else {
                        Log.i("[DorratiaOpenSDK]", "\u521d\u59cb\u5316\u5931\u8d25");
                        initHtCallFail("\u521d\u59cb\u5316\u5931\u8d25");
                    }
                }
            }

            @Override
            public void loginCallback(LoginParams loginParams) {
                //登录回调
                if (loginParams == null) {
                    // A null result counts as a login failure with code 0 and skips building the
                    // JSON.
                    loginHtCallFail("\u6e20\u9053\u767b\u5f55\u5931\u8d25:LoginParams null", 0);
                    return;
                }
                try {
                    // The four channel login values are wrapped in JSON for loginSuccess; the
                    // false flag is passed as given.
                    JSONObject channelRetObject = new JSONObject();
                    channelRetObject.put("playerId", loginParams.getPlayerId());
                    channelRetObject.put("timestamp", loginParams.getTimestamp());
                    channelRetObject.put("sign", loginParams.getSign());
                    channelRetObject.put("age", loginParams.getAge());
                    loginSuccess(channelRetObject, false);
                } catch (Exception e) {
                    Log.d("[DorratiaOpenSDK]", "\u767b\u5f55\u5f02\u5e38");
                    loginHtCallFail("\u6e20\u9053\u767b\u5f55\u5931\u8d25:" + e.getMessage(), 0);
                }
            }

            @Override
            public void payCallback(HtsdPayResult htsdPayResult) {
                //支付回调
                if (htsdPayResult == HtsdPayResult.SUCCESS) {
                    Log.e("[DorratiaOpenSDK]", "\u652f\u4ed8\u6210\u529f");
                    payHtCallSuc("\u652f\u4ed8\u6210\u529f");
                } else if (htsdPayResult == HtsdPayResult.CANCEL) {
                    Log.e("[DorratiaOpenSDK]", "\u652f\u4ed8\u53d6\u6d88");
                    payHtCallCancel("\u652f\u4ed8\u53d6\u6d88");
                } else {
                    Log.e("[DorratiaOpenSDK]", "\u652f\u4ed8\u5931\u8d25");
                    payHtCallFail("\u6e20\u9053\u652f\u4ed8\u5931\u8d25", 0);
                }
            }

            @Override
            public void logoutCallback() {
                //退出登录回调
                onLogoutHtCall();
            }

            @Override
            public void exitCallback() {
                //退出游戏回调
                onExitHtCall();
            }
        });
    }

    @Override
    public void login(final Activity act) {
        Log.e("[DorratiaOpenSDK]", "\u8c03\u7528login\u63a5\u53e3");
        HtsdHwOpenSDK.getInstance().login(act);
    }

    @Override
    public void loginHtCallSuc(com.dorratia.cdk.LoginParams loginParams) {
        super.loginHtCallSuc(loginParams);
    }

    @Override
    public void onBackPressed(Activity act) {
        // The back key goes into the channel exit flow, and the channel's exitCallback then
        // reaches onExitHtCall.
        exit(act);
    }


    /**
     * 切换运行环境
     *
     * @param isRelease 是否为正式环境
     */
    @Override
    public void setEnvironmentRelease(boolean isRelease) {
        // The base class records the flag first; then true selects RELEASE and false selects
        // DEVELOP in the channel SDK.
        super.setEnvironmentRelease(isRelease);
        if(isRelease){
            HtsdHwOpenSDK.getInstance().setEnvironment(HtsdEnvType.RELEASE);
        }else{
            HtsdHwOpenSDK.getInstance().setEnvironment(HtsdEnvType.DEVELOP);
        }
    }

    /**
     * 游戏角色信息上报
     *
     * @param act           应用程序上下文
     * @param reportType    角色信息上报类型
     * @param roleInfo         角色信息实体
     */
    @Override
    public void report(Activity act, int reportType, RoleInfo roleInfo) {
        try {
            // Only logs the report; nothing is sent to the channel. A null roleInfo throws here,
            // and the catch logs code 10006 for type 2, 10007 for type 3, and only prints the
            // trace for other types.
            Log.d("[DorratiaOpenSDK]", "report:" + "reportType=" + reportType +",roleInfo:"+roleInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (reportType == 2)
                eventHttpLog(String.format("\u4e0a\u62a5\u5931\u8d25\uff1a%s", e.getMessage()), 10006);
            if (reportType == 3)
                eventHttpLog(String.format("\u4e0a\u62a5\u5931\u8d25\uff1a%s", e.getMessage()), 10007);
        }
    }


    /**
     * 登出
     *
     * @param act      应用程序上下文
     */
    @Override
    public void logout(Activity act) {
        // The channel reports the finished logout back through logoutCallback.
        HtsdHwOpenSDK.getInstance().logout();
    }


    /**
     * 退出游戏
     *
     * @param act 应用程序上下文
     */
    @Override
    public void exit(Activity act) {
        HtsdHwOpenSDK.getInstance().exit(act);
    }


    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        // Of the activity hooks in this class, only this one and onActivityResult forward to the
        // channel SDK; the lifecycle hooks below have empty bodies.
        HtsdHwOpenSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        HtsdHwOpenSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }




    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
    }

    @Override
    public void attachBaseContext(Activity act, Context base) {
    }

    @Override
    public void onStart(Activity act) {
    }

    @Override
    public void onRestart(Activity act) {
    }

    @Override
    public void onResume(Activity act) {
    }

    @Override
    public void onPause(Activity act) {
    }

    @Override
    public void onStop(Activity act) {
    }

    @Override
    public void onSaveInstanceState(Activity act, Bundle outState) {
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
    }

    @Override
    public void onDestroy(Activity act) {
    }

    @Override
    public void onConfigurationChanged(Activity act, Configuration newConfig) {
    }


    /**********************event event event start******************************************/

    /**
     * 事件上报
     * <p>
     * 渠道可能需要实现的游戏内部事件点,请根据sdk接入文档和渠道实际情况进行实现!
     *
     * @deprecated 建议使用 gameEventReport(Activity act, EventInfo eventInfo, RoleInfo roleInfo)
     */
    @Override
    @Deprecated
    public void gameEventReport(Activity act, String eventId, String eventName, String eventValue) {
        // This deprecated overload only writes the three values to the log.
        Log.d("[DorratiaOpenSDK]", "\u81ea\u5b9a\u4e49\u4e8b\u4ef6\u4e0a\u62a5eventId:" + eventId + ",eventName\uff1a" + eventName + ",eventValue:" + eventValue);
    }

    /**
     * 渠道可能需要实现的游戏内部事件点
     *
     * @param act       应用程序上下文
     * @param eventId   事件ID
     * @param roleInfo  上报的角色信息实体
     * @deprecated 建议使用 gameEventReport(Activity act, EventInfo eventInfo, RoleInfo roleInfo)
     */
    @Override
    @Deprecated
    public void gameEventReport(Activity act, String eventId, RoleInfo roleInfo) {
        EventJsonUtil.getGameEventById(eventId);
    }

    @Override
    public void gameEventReport(Activity act, String eventId, String eventValue) {
    }

    /**
     * 渠道可能需要实现的游戏内部事件点
     * 实现部分游戏角色信息的上报
     *
     * @param act       应用程序上下文
     * @param eventInfo 自定义事件信息
     * @param roleInfo  上报的角色信息
     */
    @Override
    public void gameEventReport(Activity act, EventInfo eventInfo, RoleInfo roleInfo) {
        // roleInfo must be non-null, since toString is called on it here outside any try.
        Log.d("[DorratiaOpenSDK]", "\u8fdb\u5165\u81ea\u5b9a\u4e49\u4e8b\u4ef6\u4e0a\u62a5 eventInfo:"+eventInfo+",roleInfo\uff1a"+roleInfo.toString());
        // Only issue events are relayed; a point name with no GameEvent from EventJsonUtil ends
        // the method without reporting.
        if (eventInfo.isIssueEvent()) {
            // 事件CDK上报
            GameEvent gameEvent = EventJsonUtil.getGameEventById(eventInfo.getPointName());
            if (gameEvent == null)
                return;
            if (eventInfo.getPointName().equals("pay_ok_every")) {
                //每次支付成功，上报购买事件
                Log.d("[DorratiaOpenSDK]", "\u8fdb\u5165pay_ok_every\u4e0a\u62a5 eventInfo:"+eventInfo+",roleInfo\uff1a"+roleInfo.toString());
                try {
                    // pointExt must be a JSON object string. For example, {"amount":"120"} sends
                    // af_revenue "120" with af_purchase and price 120.0 with in_app_purchase.
                    JSONObject extInfo = new JSONObject(eventInfo.getPointExt());
                    String amount = extInfo.optString("amount", "0");
                    extInfo.optString("currency", "JPY");
                    extInfo.optString("order_id", "0");
                    extInfo.optString("goods_id", "0");
                    Map<String, String> af_map = new HashMap<>();
                    af_map.put("af_revenue", amount);
                    HtsdHwOpenSDK.getInstance().appsflyerEvent(act, "af_purchase", af_map);
                    Bundle purchaseParams = new Bundle();
                    // A non-numeric amount throws here, after appsflyerEvent has already been
                    // sent, so only the firebaseEvent is skipped.
                    purchaseParams.putDouble("price", Double.valueOf(amount));
                    HtsdHwOpenSDK.getInstance().firebaseEvent(act, "in_app_purchase", purchaseParams);
                } catch (Exception e) {
                    Log.d("[DorratiaOpenSDK]", "\u8fdb\u5165pay_ok_every\u4e0a\u62a5\u5931\u8d25 eventInfo:"+eventInfo+",roleInfo\uff1a"+roleInfo.toString());
                    e.printStackTrace();
                }
            } else {
                Log.d("[DorratiaOpenSDK]", "\u8fdb\u5165register\u4e0a\u62a5 eventInfo:"+eventInfo+",roleInfo\uff1a"+roleInfo.toString());
                // Every other issue event sends its mapped event name, with no parameters, to both
                // channel event calls.
                HtsdHwOpenSDK.getInstance().firebaseEvent(act, gameEvent.getEventName());
                HtsdHwOpenSDK.getInstance().appsflyerEvent(act, gameEvent.getEventName());
            }
        }
    }

    @Override
    protected void getNetParms(boolean isOk, String retunString) {
        // The base class handles the response first; the URLs below are read only when the request
        // succeeded.
        super.getNetParms(isOk, retunString);

        if (isOk) {
            try {
                JSONObject channelObject = new JSONObject(retunString);
                // A response without a data object throws, and the catch keeps the earlier URL
                // values.
                JSONObject dataObject = channelObject.getJSONObject("data");
                attentionUrl = dataObject.optString("attentionUrl", "");
                customerServiceUrl = dataObject.optString("customerServiceUrl", "");
             } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }



    @Override
    public void openUserCenter(Activity act) {
        // Passes whatever getNetParms last stored, which is null if no successful response has
        // arrived yet.
        openUrl(act,attentionUrl);
    }




    @Override
    public void openCustomServiceCenter(Activity act) {
        openUrl(act,customerServiceUrl);
    }


    /**********************event event event end***************************************/
}
