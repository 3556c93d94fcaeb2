/*
 * Gson request body of IMissionService.receivedReward: the mission option whose reward is claimed.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class UpdateMissionLikeFollowRequest extends BaseRequest {
    public int missionId;
    public int missionOptionId;
    public int missionType;
    public int languageType;

    public UpdateMissionLikeFollowRequest(int missionId, int missionOptionId, int missionType, int languageType) {
        this.missionId = missionId;
        this.missionOptionId = missionOptionId;
        this.missionType = missionType;
        this.languageType = languageType;
    }
}
