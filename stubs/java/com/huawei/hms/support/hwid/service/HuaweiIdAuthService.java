/*
 * Stand-in for HMS Account Kit's HuaweiIdAuthService (Huawei Mobile Services is not served): the
 * sign-in screen's Intent, which carries the permissions asked for, and sign-out.
 */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

import java.util.ArrayList;

public class HuaweiIdAuthService {

    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        ArrayList<String> permissions = new ArrayList<>();
        for (PermissionInfo info : params.getPermissionInfos()) {
            permissions.add(info.getPermission());
        }
        return new Intent(ACTION_SIGN_IN).putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
    }

    public Task<Void> signOut() {
        return Tasks.fromResult(null);
    }
}
