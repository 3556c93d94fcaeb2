/*
 * Gson body of IMissionService.addMissionReferral.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class AddMissionReferralData {
    public int code;
    public String message;
}
