/*
 * Gson request body of IMissionService.addMissionLikeFollow: the follow mission the user opened.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class AddMissionLikeFollowRequest extends BaseRequest {
    public int missionOptionId;
    public int missionId;
    public int languageType;

    public AddMissionLikeFollowRequest(int missionOptionId, int missionId, int languageType) {
        this.missionOptionId = missionOptionId;
        this.missionId = missionId;
        this.languageType = languageType;
    }
}
