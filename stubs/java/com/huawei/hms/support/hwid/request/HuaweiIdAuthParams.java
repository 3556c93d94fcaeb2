/*
 * Stand-in for HMS Account Kit's HuaweiIdAuthParams (Huawei Mobile Services is not served): the
 * permissions a HUAWEI ID sign-in asks for.
 */
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.PermissionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HuaweiIdAuthParams {

    public static final String PERMISSION_PROFILE = "profile";
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(
            Collections.singletonList(new PermissionInfo(PERMISSION_PROFILE, null)));

    private final List<PermissionInfo> permissionInfos;

    HuaweiIdAuthParams(List<PermissionInfo> permissionInfos) {
        this.permissionInfos = Collections.unmodifiableList(new ArrayList<>(permissionInfos));
    }

    public List<PermissionInfo> getPermissionInfos() {
        return permissionInfos;
    }
}
