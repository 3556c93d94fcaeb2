/*
 * Stand-in for HMS Account Kit's HuaweiIdAuthManager, a sign-in service that can't be had here.
 * parseAuthResultFromIntent reads the sign-in screen's result Intent: one carrying an ID token
 * (EXTRA_ID_TOKEN, with EXTRA_DISPLAY_NAME) signs in; anything else fails with SIGN_IN_CANCELLED.
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {

    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final int SIGN_IN_CANCELLED = 2012;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (TextUtils.isEmpty(idToken)) {
            return Tasks.fromException(new ApiException(new Status(SIGN_IN_CANCELLED, null)));
        }
        return Tasks.fromResult(new AuthHuaweiId(data.getStringExtra(EXTRA_DISPLAY_NAME), idToken));
    }
}
