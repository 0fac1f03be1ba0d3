/*
 * Routes SDK messages to the Android log under one fixed tag, with a shared static flag that
 * silences every method when false; the flag starts true and can be changed at any time through
 * setDebug.
 */
package com.dorratia.sdk.utils;

import android.util.Log;

/**
 * log日志工具类
 */

public class LogUtils {
    private static String TAG = "HTSD_SDK";
    static boolean isDebug = true;

    public static boolean isDebuggable() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void fc(String methodName) {
        if (!isDebug) {
            return;
        }
        d("Method [" + methodName + "] called!");
    }

    /**
     * Writes at info level, not debug, and drops null or empty messages, which e() does not.
     */
    public static void d(String msg) {
        if (!isDebug) {
            return;
        }
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        try {
            Log.i(TAG, msg);
        } catch (Exception e) {
        }
    }

    public static void e(String msg) {
        if (!isDebug) {
            return;
        }
        try {
            Log.e(TAG, msg);
        } catch (Exception e) {
        }
    }

}
