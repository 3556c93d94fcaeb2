/*
 * Stand-in for HMS IAP's Iap (Huawei Mobile Services is not served): hands out the store client.
 */
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
