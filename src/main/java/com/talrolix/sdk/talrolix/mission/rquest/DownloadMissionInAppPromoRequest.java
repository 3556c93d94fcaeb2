/*
 * Gson request body of IMissionService.downloadMissionInAppPromo: the promoted app the user went to download.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class DownloadMissionInAppPromoRequest extends BaseRequest {
    public int missionId;
    public int missionOptionId;
    public int languageType;

    public DownloadMissionInAppPromoRequest(int missionId, int missionOptionId, int languageType) {
        this.missionId = missionId;
        this.missionOptionId = missionOptionId;
        this.languageType = languageType;
    }
}
