/*
 * Stand-in for HMS Account Kit's AuthHuaweiId (Huawei Mobile Services is not served): the signed-in
 * HUAWEI ID.
 */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {

    private final String displayName;
    private final String idToken;

    public AuthHuaweiId(String displayName, String idToken) {
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
