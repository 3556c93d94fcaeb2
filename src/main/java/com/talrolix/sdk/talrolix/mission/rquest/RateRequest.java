/*
 * Gson request body of IMissionService.addRate: the user's score and comment for the rating mission.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class RateRequest extends BaseRequest {
    public int missionId;
    public float score;
    public String appVersion;
    public String comment;
    public int languageType;

    public RateRequest(int missionId, float score, String appVersion, String comment, int languageType) {
        this.missionId = missionId;
        this.score = score;
        this.appVersion = appVersion;
        this.comment = comment;
        this.languageType = languageType;
    }
}
