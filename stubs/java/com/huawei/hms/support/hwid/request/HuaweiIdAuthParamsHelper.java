/*
 * Stand-in for HMS Account Kit's HuaweiIdAuthParamsHelper (Huawei Mobile Services is not served):
 * adds the ID-token and access-token permissions to a set of sign-in parameters.
 */
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParamsHelper {

    public static final String PERMISSION_ID_TOKEN = "idtoken";
    public static final String PERMISSION_ACCESS_TOKEN = "accesstoken";

    private final List<PermissionInfo> permissionInfos;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        permissionInfos = new ArrayList<>(params.getPermissionInfos());
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        permissionInfos.add(new PermissionInfo(PERMISSION_ID_TOKEN, null));
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        permissionInfos.add(new PermissionInfo(PERMISSION_ACCESS_TOKEN, null));
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(permissionInfos);
    }
}
