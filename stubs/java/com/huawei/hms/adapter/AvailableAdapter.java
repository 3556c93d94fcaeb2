/*
 * Stand-in for HMS's AvailableAdapter (Huawei Mobile Services is not served): tells whether HMS
 * Core (package com.huawei.hwid) is installed at minVersion or later: 0 when it is, 1 when not.
 */
package com.huawei.hms.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AvailableAdapter {

    public static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    private final int minVersion;

    public AvailableAdapter(int minVersion) {
        this.minVersion = minVersion;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            return info.versionCode >= minVersion ? 0 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
