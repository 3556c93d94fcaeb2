/*
 * A promoted app that the player still has to install for a mission: its package, the mission,
 * the promo config and the mission option. Kept as JSON in AccountManager's mission app list.
 */
package com.talrolix.sdk.account;

import com.google.gson.Gson;

public class MissionDownloadAppInfo {
    public String packageId;
    public int missionId;
    public int missionInAppPromoConfigId;
    public int missionOptionId;

    public MissionDownloadAppInfo(String packageId, int missionId, int missionInAppPromoConfigId) {
        this.packageId = packageId;
        this.missionId = missionId;
        this.missionInAppPromoConfigId = missionInAppPromoConfigId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static MissionDownloadAppInfo toBean(String json) {
        return new Gson().fromJson(json, MissionDownloadAppInfo.class);
    }
}
