/*
 * Gson request body of IMissionService.updateVersion: the update mission the user went to update for.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class UpdateVersionRequest extends BaseRequest {
    public int missionId;
    public int missionOptionId;
    public int languageType;

    public UpdateVersionRequest(int missionId, int missionOptionId, int languageType) {
        this.missionId = missionId;
        this.missionOptionId = missionOptionId;
        this.languageType = languageType;
    }
}
