/*
 * Gson body of IMissionService.addMissionLikeFollow. The callers only check whether result is present.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class AddMissionLikeFollowData {
    public int code;
    public String message;
    public Object result;
}
