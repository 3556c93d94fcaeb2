package com.talrolix.sdk;

import static com.talrolix.sdk.MissionTestSupport.openMissionPage;
import static com.talrolix.sdk.MissionTestSupport.page;
import static com.talrolix.sdk.MissionTestSupport.row;
import static com.talrolix.sdk.MissionTestSupport.startGame;
import static com.talrolix.sdk.MissionTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.talrolix.mission.CubeFragment;
import com.talrolix.sdk.talrolix.mission.ReferralPageNewFragmentx;
import com.talrolix.sdk.talrolix.mission.ReferralPageNewLanscapeFragmentx;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionReferralRequest;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The referral tab of the mission dialog, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReferralPageTest extends SdkTestSupport {

    /** Switches the mission dialog to its referral tab and waits for the header and five milestones. */
    private static RecyclerView openReferral(UnityPlayerActivity activity) {
        CubeFragment cube = MissionTestSupport.cube(activity) != null ? MissionTestSupport.cube(activity) : openMissionPage(activity);
        Fragment shown = page(cube);
        cube.getView().findViewById(R.id.cube_tab_referral).performClick();
        waitUntil(() -> page(cube) != shown && page(cube) instanceof ReferralPageNewFragmentx && page(cube).getView() != null);
        Fragment page = page(cube);
        RecyclerView list = page.getView().findViewById(R.id.referral_recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        return list;
    }

    @Test
    public void ownCodeIsShownAndCopied() {
        String token = "code-" + System.nanoTime();
        UnityPlayerActivity activity = startGame(token);
        View header = row(openReferral(activity), 0);
        String code = GameServer.player(token).referralCode;
        assertEquals(code, text(header, R.id.item_referral_my_code));
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) header).getOrientation());

        header.findViewById(R.id.item_referral_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.had_cpoied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongInviterCodeIsRefusedThenAValidOneSubmittedAndShownReadOnly() {
        String token = "invitee-" + System.nanoTime();
        String leaderCode = GameServer.player("leader-" + System.nanoTime()).referralCode;
        UnityPlayerActivity activity = startGame(token);
        View header = row(openReferral(activity), 0);

        ((EditText) header.findViewById(R.id.item_referral_leader_code)).setText("TLX0000");
        header.findViewById(R.id.item_referral_submit).performClick();
        waitUntil(() -> "referral code not found".equals(ShadowToast.getTextOfLatestToast()));

        header = row(openReferral(activity), 0);
        ((EditText) header.findViewById(R.id.item_referral_leader_code)).setText(leaderCode);
        header.findViewById(R.id.item_referral_submit).performClick();
        waitUntil(() -> activity.getString(R.string.submit_invite_code_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(leaderCode, GameServer.player(token).leaderReferralCode);

        EditText shown = row(openReferral(activity), 0).findViewById(R.id.item_referral_leader_code);
        assertEquals(leaderCode, shown.getText().toString());
        assertFalse(shown.isEnabled());
    }

    @Test
    public void emptyInviterCodeIsRefused() {
        String token = "empty-" + System.nanoTime();
        UnityPlayerActivity activity = startGame(token);
        row(openReferral(activity), 0).findViewById(R.id.item_referral_submit).performClick();

        assertEquals(activity.getString(R.string.input_authorize_code), ShadowToast.getTextOfLatestToast());
        assertEquals(null, GameServer.player(token).leaderReferralCode);
    }

    @Test
    public void reachedMilestoneIsClaimed() throws IOException {
        String token = "leader-" + System.nanoTime();
        String code = GameServer.player(token).referralCode;
        // Five friends enter the player's code: the first milestone (5) is reached.
        for (int i = 0; i < 5; i++) {
            AddMissionReferralRequest request = new AddMissionReferralRequest(104, code, 1);
            TalroLixApplication.getApplication().getMissionService()
                    .addMissionReferral(request, CrzyUtils.createHeader("friend-" + i + "-" + token, request.toJson())).execute();
        }
        UnityPlayerActivity activity = startGame(token);
        RecyclerView list = openReferral(activity);
        View first = row(list, 1);
        assertEquals("5", text(first, R.id.item_referral_target));
        assertEquals(activity.getString(R.string.text_get_award), text(first, R.id.item_referral_claim));
        assertEquals(activity.getString(R.string.text_referral_not_reached), text(row(list, 2), R.id.item_referral_claim));

        first.findViewById(R.id.item_referral_claim).performClick();

        String claimed = activity.getString(R.string.text_accomplish_mission);
        waitUntil(() -> claimed.equals(text(row(list, 1), R.id.item_referral_claim)));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHeaderIsLaidOutSideBySide() {
        UnityPlayerActivity activity = startGame("wide-" + System.nanoTime());
        RecyclerView list = openReferral(activity);

        assertTrue(page(MissionTestSupport.cube(activity)) instanceof ReferralPageNewLanscapeFragmentx);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(list, 0)).getOrientation());
    }
}
