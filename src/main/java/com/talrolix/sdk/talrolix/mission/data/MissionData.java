/*
 * Gson body of the mission list (IMissionService.getMissionList): a page of mission options and the
 * user's referral record. missionStatus is 0 while a mission is not done, 1 when it is done and its
 * reward can be claimed, and 2 once the reward is claimed.
 */
package com.talrolix.sdk.talrolix.mission.data;

import java.util.List;

public class MissionData {
    public int code;
    public String message;
    public MissioResult result;

    public static class MissioResult {
        public List<MissioData> list;
        public UserReferral userReferral;
    }

    public static class MissioData {
        public int missionId;
        public int missionOptionId;
        public int missionType;
        public int missionStatus;
        public String title;
        public String description;
        public String content;
        public String icon;
        public int completedCount;
        public int targetNumber;
        public String followUrl;
        public String downloadPackageId;
    }

    public static class UserReferral {
        public int switchStatus;
        public String content;
        public String userReferralCode;
        public String leaderReferralCode;
        public int missionId;
        public int referralCount;
        /** The milestones as a comma list, e.g. "5,10,15,20,25". */
        public String missionTargetNumber;
    }
}
