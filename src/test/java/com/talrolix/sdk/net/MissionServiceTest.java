/*
 * Calls the mission endpoints through the SDK's Retrofit service against GameServer and checks the
 * replies. The device uuid handed out is the last one GameServer issued. A follow mission moves
 * from status 0 to 1 after addMissionLikeFollow and to 2 after receivedReward, and a second claim
 * is refused. followMission reloads page 1 of the mission list before each status check, so every
 * status comes from the server and not from an earlier reply.
 */
package com.talrolix.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.data.UUIDResultData;
import com.talrolix.sdk.talrolix.mission.data.AddMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/** TalroLixApplication.getMissionService() against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MissionServiceTest extends SdkTestSupport {

    private static final String TOKEN = "access-token-1";

    @Test
    public void deviceUuidIsTheOneTheServerIssued() throws IOException {
        Response<UUIDResultData> response = TalroLixApplication.getApplication().getMissionService().getDeviceUuid().execute();

        assertEquals(200, response.code());
        assertEquals(1, response.body().code);
        List<String> issued = GameServer.deviceUuids();
        // The newest uuid GameServer has recorded is the one issued for this very call.
        assertEquals(issued.get(issued.size() - 1), response.body().result.uuid);
    }

    @Test
    public void claimedRewardIsSeenInTheNextMissionList() throws IOException {
        IMissionService service = TalroLixApplication.getApplication().getMissionService();
        MissionData.MissioData follow = followMission(service);
        assertEquals(0, follow.missionStatus);

        // Each header is signed over the same JSON the request sends, with the fixed token. After
        // this call, with 1 as its last argument, the mission's status reads 1.
        AddMissionLikeFollowRequest done = new AddMissionLikeFollowRequest(follow.missionOptionId, follow.missionId, 1);
        AddMissionLikeFollowData doneReply = service.addMissionLikeFollow(done, CrzyUtils.createHeader(TOKEN, done.toJson())).execute().body();
        assertEquals(1, doneReply.code);
        assertEquals(1, followMission(service).missionStatus);

        UpdateMissionLikeFollowRequest claim = new UpdateMissionLikeFollowRequest(follow.missionId, follow.missionOptionId, follow.missionType, 1);
        UpdateMissionLikeFollowData claimReply = service.receivedReward(claim, CrzyUtils.createHeader(TOKEN, claim.toJson())).execute().body();
        assertEquals(1, claimReply.code);
        assertEquals(2, followMission(service).missionStatus);

        // A second claim of the same reward is refused.
        claimReply = service.receivedReward(claim, CrzyUtils.createHeader(TOKEN, claim.toJson())).execute().body();
        assertEquals(0, claimReply.code);
    }

    /** The follow mission (type 2) of page 1 of the mission list. */
    private static MissionData.MissioData followMission(IMissionService service) throws IOException {
        MissionData page = service.getMissionList(1, 10, 1, 1, 2, "1.0", new Integer[0], CrzyUtils.createHeader(TOKEN, null))
                .execute().body();
        assertEquals(1, page.code);
        for (MissionData.MissioData mission : page.result.list) {
            if (mission.missionType == 2) {
                return mission;
            }
        }
        // fail throws, but the compiler can't tell, so the return after it is needed only to
        // compile; a list without a type 2 mission ends the test here.
        fail("no follow mission");
        return null;
    }
}
