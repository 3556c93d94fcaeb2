/*
 * Gson request body of IMissionService.addShare: a share done for a mission (the callers send shareType 1).
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class AddShareRequest extends BaseRequest {
    public int missionId;
    public int shareType;
    public int languageType;

    public AddShareRequest(int missionId, int shareType, int languageType) {
        this.missionId = missionId;
        this.shareType = shareType;
        this.languageType = languageType;
    }
}
