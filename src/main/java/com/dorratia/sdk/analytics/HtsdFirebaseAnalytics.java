/*
 * Reports app events to Firebase Analytics through the IAnalytics contract, using one lazily
 * created instance. The constructor checks by reflection that the Firebase class exists, and init
 * then fetches the FirebaseAnalytics object from the application's base context. Both logEvent
 * overloads stay silent until init has run, and they always send a non-null Bundle.
 */
package com.dorratia.sdk.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.ReflexUtil;

import java.util.Map;

public class HtsdFirebaseAnalytics implements IAnalytics {
    private static HtsdFirebaseAnalytics instance;
    private FirebaseAnalytics mFirebase;
    private static String TAG = "FirebaseAnalytics ";
    /**
     * True only when the Firebase class was found; unlike the AppsFlyer wrapper, init never clears
     * it.
     */
    private boolean isInitSuccess = false;

    private HtsdFirebaseAnalytics() {
        if (null != ReflexUtil.getClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            isInitSuccess = true;
        }
        LogUtils.d(TAG + "isInitSuccess:" + isInitSuccess);
    }

    public static synchronized HtsdFirebaseAnalytics getInstance() {
        if (null == instance) {
            instance = new HtsdFirebaseAnalytics();
        }
        return instance;
    }


    @Override
    public void init(Application application) {
        if (isInitSuccess) {
            // mFirebase stays null when the class is missing, which is why the logEvent methods
            // check it as well.
            mFirebase = FirebaseAnalytics.getInstance(application.getBaseContext());
        }
    }

    @Override
    public void logEvent(Context context, String eventName, Map<String, String> map) {
        // Events logged before init are dropped, because mFirebase is still null.
        if (!isInitSuccess || null == mFirebase) {
            return;
        }
        Bundle eventValue = null;
        if (null != map && map.size() > 0) {
            eventValue = new Bundle();
            for (String key : map.keySet()) {
                eventValue.putString(key, map.get(key));
            }
        }
        // A null or empty map ends up as an empty Bundle, so Firebase always receives a non-null
        // Bundle.
        if (null == eventValue) {
            eventValue = new Bundle();
        }
        mFirebase.logEvent(eventName, eventValue);
        LogUtils.d("firebaseEvent eventName:" + eventName + " content:" + eventValue.toString());
    }

    /**
     * Overload outside IAnalytics that takes a ready Bundle, so callers can pass values other than
     * strings.
     */
    public void logEvent(Context context, String eventName, Bundle bundle) {
        if (!isInitSuccess || null == mFirebase) {
            return;
        }
        if (null == bundle) {
            bundle = new Bundle();
        }
        mFirebase.logEvent(eventName, bundle);
        LogUtils.d("firebaseEvent eventName:" + eventName + " content:" + bundle.toString());
    }
}
