/*
 * Gson body of IMissionService.missionInAppPromoConfigs: the promoted apps of the download
 * missions. The callers remove installed packages from result.list in place.
 */
package com.talrolix.sdk.talrolix.mission.data;

import java.util.List;

public class MissionUpdateBonusConfigsData {
    public int code;
    public String message;
    public MissionUpdateBonusConfigsResult result;

    public static class MissionUpdateBonusConfigsResult {
        public List<MissionUpdateBonusConfigsResultListItem> list;
    }

    public static class MissionUpdateBonusConfigsResultListItem {
        public String packageId;
        public int missionId;
        public int missionInAppPromoConfigId;
    }
}
