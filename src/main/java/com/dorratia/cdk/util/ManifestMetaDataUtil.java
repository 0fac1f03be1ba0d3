package com.dorratia.cdk.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ManifestMetaDataUtil {

    /**
     * The application's meta-data value for key as text, null when absent. Numbers (aapt stores
     * android:value="1001" as an Integer) come back as their digits.
     */
    public static String getMetaDataInApplicaiton(Application application, String key) {
        try {
            ApplicationInfo ai = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                return null;
            }
            Object value = ai.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[DorratiaOpenSDK]", "meta-data not found, key:" + key);
            return null;
        }
    }
}
