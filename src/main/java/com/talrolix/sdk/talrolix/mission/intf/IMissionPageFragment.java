package com.talrolix.sdk.talrolix.mission.intf;

import com.talrolix.sdk.talrolix.mission.ICubeFragment;

/**
 * Callbacks of the portrait mission page, called by MissionAdapter and GetRateAwardFragment.
 */
public interface IMissionPageFragment {
    void refreshList();

    void toComment(int missionId);

    void clickFollow(int missionId);

    void clickPostPhoto(int missionId);

    void clickUpdate(int missionId);

    ICubeFragment getICubeFragment();
}
