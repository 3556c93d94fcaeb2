/*
 * Gson body of IMissionService.getmissionDetail: one mission's detail.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class MissionDetailData {
    public int code;
    public String message;
    public MissionDetail result;

    public static class MissionDetail {
        public String description;
    }
}
