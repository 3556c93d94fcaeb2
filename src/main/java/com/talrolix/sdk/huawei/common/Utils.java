package com.talrolix.sdk.huawei.common;

import android.app.Activity;
import android.widget.Toast;

/**
 * Messages of the Huawei purchase flow.
 */
public class Utils {

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
