package com.talrolix.sdk.talrolix.mission.intf;

/**
 * Callbacks of the referral page, called by ReferralAdapter.
 */
public interface IReferralPageFragment {
    void clickSubmitInvitationCode(int missionId, String referralCode);

    void clickGetReward(int missionId, int missionOptionId);
}
