/*
 * Gson body of IMissionService.downloadMissionInAppPromo. The callers only check whether result is present.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class DownloadMissionInAppPromoData {
    public int code;
    public String message;
    public Object result;
}
