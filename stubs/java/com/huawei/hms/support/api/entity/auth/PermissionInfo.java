/*
 * Stand-in for HMS's PermissionInfo (Huawei Mobile Services is not served): one permission a
 * HUAWEI ID sign-in asks for, and the app it is asked for.
 */
package com.huawei.hms.support.api.entity.auth;

public class PermissionInfo {

    private final String permission;
    private final String appID;

    public PermissionInfo(String permission, String appID) {
        this.permission = permission;
        this.appID = appID;
    }

    public String getPermission() {
        return permission;
    }

    public String getAppID() {
        return appID;
    }
}
