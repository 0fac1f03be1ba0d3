/*
 * Shows short toasts through one static Toast, all gated by the global isShow flag that
 * controlShow sets. cancelToast dismisses the last toast shown, and showMsg takes a string
 * resource name rather than the message text.
 */
package com.dorratia.sdk.common.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratia.sdk.utils.ResourcesUtils;

public class ToastUtil {
    /**
     * Last toast created by showShortT, kept so cancelToast can dismiss it; replaced on each show.
     */
    private static Toast mToast;
    private static boolean isShow = true;
    private static TextView txt;

    private ToastUtil() {
        /*cannot be instantiated */
        throw new UnsupportedOperationException("exception");
    }

    /**
     * 控制是否显示提示信息
     */
    public static void controlShow(boolean bShow) {
        isShow = bShow;
    }

    public static void cancelToast() {
        // With display switched off this does nothing, so a toast shown before controlShow(false)
        // is not cancelled.
        if (isShow && mToast != null) {
            mToast.cancel();
        }
    }

    public static void showMsg(Context context, String showMsg) {
        // The argument is a resource name, resolved to its text through ResourcesUtils before
        // showing.
        showShortT(context, ResourcesUtils.getStringFromRes(context, showMsg));
    }

    /**
     * 显示短时toast
     */
    public static void showShortT(Context context, CharSequence msg) {
        if (context == null) return;
        // With display switched off, nothing is shown.
        if (isShow) {
            // A new Toast is built per call without cancelling the previous one, so quick calls
            // can queue several messages.
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
}
