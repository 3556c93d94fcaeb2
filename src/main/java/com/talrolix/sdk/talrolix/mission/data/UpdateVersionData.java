/*
 * Gson body of IMissionService.updateVersion. The callers only check whether result is present.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class UpdateVersionData {
    public int code;
    public String message;
    public Object result;
}
