/*
 * Shared contract for the analytics back ends: set up once with the Application, then log named
 * events with optional string parameters.
 */
package com.dorratia.sdk.analytics;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public interface IAnalytics {

    void init(Application application);

    void logEvent(Context context, String eventName, Map<String,String> map);
}
