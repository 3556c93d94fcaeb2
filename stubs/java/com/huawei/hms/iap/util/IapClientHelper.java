/*
 * Stand-in for HMS IAP's IapClientHelper (Huawei Mobile Services is not served): reads the result
 * code a store screen answered with (EXTRA_RETURN_CODE); -1 (failed) when it gave none.
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {

    public static final String EXTRA_RETURN_CODE = "returnCode";

    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra(EXTRA_RETURN_CODE, -1);
    }
}
