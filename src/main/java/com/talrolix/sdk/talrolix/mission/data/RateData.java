/*
 * Gson body of IMissionService.addRate. The callers only check whether result is present.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class RateData {
    public int code;
    public String message;
    public Object result;
}
