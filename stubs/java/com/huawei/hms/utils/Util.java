/*
 * Stand-in for HMS's Util (Huawei Mobile Services is not served): reads the app id from the
 * manifest meta-data com.huawei.hms.client.appid ("appid=<id>"); "" when there is none.
 */
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Util {

    private static final String APP_ID_KEY = "com.huawei.hms.client.appid";
    private static final String APP_ID_PREFIX = "appid=";

    private Util() {
    }

    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(APP_ID_KEY);
            if (value == null) {
                return "";
            }
            String appId = String.valueOf(value);
            return appId.startsWith(APP_ID_PREFIX) ? appId.substring(APP_ID_PREFIX.length()) : appId;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
