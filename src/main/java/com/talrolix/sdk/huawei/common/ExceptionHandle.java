package com.talrolix.sdk.huawei.common;

import android.app.Activity;

import com.talrolix.sdk.R;
import com.talrolix.sdk.uitl.CrzyLog;
import com.huawei.hms.iap.IapApiException;

/**
 * Turns a failed HMS IAP request into its result code. When the store asks the user to sign in
 * first (60050), the sign-in is opened; its answer returns as request 2001 and the code becomes 0.
 * A region without IAP (60054) is told to the user.
 */
public class ExceptionHandle {

    private static final String TAG = "ExceptionHandle";

    public static int handle(Activity activity, Exception e) {
        if (!(e instanceof IapApiException)) {
            CrzyLog.e(TAG, "other exception: " + e);
            return -1;
        }
        IapApiException iapApiException = (IapApiException) e;
        int code = iapApiException.getStatusCode();
        CrzyLog.i(TAG, "returnCode: " + code);
        switch (code) {
            case 60050:
                // 未登录华为帐号，拉起登录
                IapRequestHelper.startResolutionForResult(activity, iapApiException.getStatus(), 2001);
                return 0;
            case 60054:
                Utils.showMessage(activity, activity.getString(R.string.hw_iap_not_available_in_region));
                return code;
            default:
                return code;
        }
    }
}
