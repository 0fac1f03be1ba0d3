/*
 * Reports app events to AppsFlyer through the IAnalytics contract, using one lazily created
 * instance. The constructor turns isInitSuccess on only when the AppsFlyer class can be loaded by
 * reflection. init then needs a dev key from the app's meta data: without one it turns the flag
 * off, and with one it registers a conversion listener that only logs and then starts the library.
 * logEvent returns at once while the flag is off. Otherwise it copies the string map into the
 * Object map AppsFlyer expects and sends the event with a listener that logs the outcome.
 */
package com.dorratia.sdk.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.dorratia.sdk.common.utils.HtsdStaticData;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.ReflexUtil;
import com.dorratia.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer analytics, active only when the AppsFlyer library is present and
 * the dev key is set in the app's meta data.
 */
public class HtsdAppsflyerAnalytics implements IAnalytics {
    /**
     * Ends with a space so the text appended after it reads as a separate word in the log.
     */
    private static String TAG = "AppsflyerAnalytics ";
    /**
     * Set by the constructor when the class exists and cleared by init when the dev key is
     * missing; logEvent checks it before every call into AppsFlyerLib.
     */
    private boolean isInitSuccess = false;
    private static HtsdAppsflyerAnalytics instance;

    private HtsdAppsflyerAnalytics() {
        if (null != ReflexUtil.getClass("com.appsflyer.AppsFlyerLib")) {
            isInitSuccess = true;
            LogUtils.d(TAG + "isInitSuccess:" + isInitSuccess);
        }
    }

    /**
     * Synchronized so two threads calling it for the first time still share one instance.
     */
    public static synchronized HtsdAppsflyerAnalytics getInstance() {
        if (null == instance) {
            instance = new HtsdAppsflyerAnalytics();
        }
        return instance;
    }

    @Override
    public void init(Application application) {
        String htsdAfDevKey = HtsdUtils.getAppMetaData(application, HtsdStaticData.appsflyer_dev_key);
        // Nothing sets the flag back to true, so once init fails here, later init and logEvent
        // calls also do nothing.
        if (!isInitSuccess || StringUtils.isEmpty(htsdAfDevKey)) {
            isInitSuccess = false;
            LogUtils.d(TAG + "AppsflyerAnalytics init fail,appsflyer class not find or htsdAfDevKey is null");
            return;
        }
        // Every callback only writes to the log; attribution results change no state in this
        // class.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                for (String attrName : conversionDataMap.keySet()) {
                    LogUtils.d(TAG + "attribute: " + attrName + " = " + conversionDataMap.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d(TAG + "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    LogUtils.d(TAG + "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d(TAG + "error onAttributionFailure : " + errorMessage);
            }
        };
        // The listener and dev key are registered before start, which is called with the same
        // Application.
        AppsFlyerLib.getInstance().init(htsdAfDevKey, conversionDataListener, application);
        AppsFlyerLib.getInstance().start(application);
    }

    @Override
    public void logEvent(Context context, String eventName, Map<String, String> map) {
        if (!isInitSuccess) {
            return;
        }
        // Stays null for a null or empty map, so AppsFlyer gets null rather than an empty map.
        Map<String, Object> eventValue = null;
        if (null != map && map.size() > 0) {
            eventValue = new HashMap<>();
            // Entries are copied one by one because a Map<String,String> cannot be passed where
            // Map<String,Object> is required.
            for (String key : map.keySet()) {
                eventValue.put(key, map.get(key));
            }
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LogUtils.d("appsflyerEvent eventName:" + eventName + " Event sent successfully");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                LogUtils.d("appsflyerEvent eventName:" + eventName + " Event failed to be sent:\n" +
                        "Error code: " + errorCode + "\n" +
                        "Error description: " + errorDesc);
            }
        });
    }
}
