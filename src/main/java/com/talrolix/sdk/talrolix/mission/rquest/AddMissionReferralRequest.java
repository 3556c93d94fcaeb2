/*
 * Gson request body of IMissionService.addMissionReferral: the inviter's referral code the user entered.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class AddMissionReferralRequest extends BaseRequest {
    public int missionId;
    public String referralCode;
    public int languageType;

    public AddMissionReferralRequest(int missionId, String referralCode, int languageType) {
        this.missionId = missionId;
        this.referralCode = referralCode;
        this.languageType = languageType;
    }
}
