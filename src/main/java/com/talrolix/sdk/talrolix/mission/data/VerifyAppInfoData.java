/*
 * Gson body of IMissionService.verifyAppInfo.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class VerifyAppInfoData {
    public int code;
    public String message;
}
