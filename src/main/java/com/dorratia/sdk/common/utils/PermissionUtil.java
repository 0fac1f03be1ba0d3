/*
 * Asks for Android runtime permissions on API 23 (M) and later; below that each method returns at
 * once without asking. Every request uses the same request code REQUEST, so the host Activity's
 * onRequestPermissionsResult cannot tell these requests apart by code alone and must look at the
 * permission names.
 */
package com.dorratia.sdk.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Request code passed with every request in this class and returned to the Activity with the
     * result.
     */
    public static final int REQUEST = 1001;
    /**
     * 请求读取手机状态和读写sdcard的权限
     */
    public static void questPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        // Collects only the permissions not yet granted, so one system dialog covers both and
        // nothing is requested when both are already granted.
        List<String> per = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            per.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            per.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (per.size() > 0) {
            ActivityCompat.requestPermissions(activity, per.toArray(new String[per.size()]), REQUEST);
        }
    }

    /**
     * 请求拨打电话的权限
     */
    public static void questCallPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        // Requests CALL_PHONE without first checking whether it is already granted.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CALL_PHONE}, REQUEST);
    }

    /**
     * Returns true only when a storage request was just started; false below M or when the
     * permission is already held, so a caller can wait for the result only on true.
     */
    public static boolean requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        // Activity.checkSelfPermission exists only from M, which the check above ensures.
        int permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST);
            return true;
        }
        return false;
    }
}
