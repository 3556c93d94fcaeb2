/*
 * Gson body of IMissionService.receivedReward. The callers only check whether result is present.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class UpdateMissionLikeFollowData {
    public int code;
    public String message;
    public Object result;
}
