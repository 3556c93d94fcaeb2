package com.talrolix.sdk.talrolix.mission.intf;

import com.talrolix.sdk.talrolix.mission.data.MissionData;

/**
 * Callbacks of the landscape mission page; MissionLancapeAdapter reports item taps here.
 */
public interface IMissionPageFragmentLanscape extends IMissionPageFragment {
    void onLanscapeMissionItemClickListener(MissionData.MissioData data);
}
