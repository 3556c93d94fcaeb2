/*
 * Tests the referral tab of the mission dialog and, separately, the fixed-layout
 * ReferralPageFragmentx, which is added straight over the activity's content. Helpers build the
 * state the tests need. referralTab opens or reuses the dialog and switches tabs. openReferral
 * waits for the header row and five milestone rows. leaderWithFiveFriends registers five friends
 * synchronously through the mission service. whileAnswering overrides one route and fails the test
 * on errors that RxJava could not deliver. The tests cover showing and copying the player's code,
 * submitting an inviter code, replies that arrive after the page has closed, error toasts,
 * claiming a milestone and the landscape header.
 */
package com.talrolix.sdk;

import static com.talrolix.sdk.MissionTestSupport.openMissionPage;
import static com.talrolix.sdk.MissionTestSupport.page;
import static com.talrolix.sdk.MissionTestSupport.row;
import static com.talrolix.sdk.MissionTestSupport.startGame;
import static com.talrolix.sdk.MissionTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.talrolix.mission.CubeFragment;
import com.talrolix.sdk.talrolix.mission.ReferralPageFragmentx;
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
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/** The referral tab of the mission dialog, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReferralPageTest extends SdkTestSupport {

    /**
     * Prefix of every route whileAnswering overrides and of the path read back through
     * lastRequest.
     */
    private static final String API = "/gameflaskapi/api/v1";

    /** Switches the mission dialog to its referral tab and waits for the page's view. */
    private static Fragment referralTab(UnityPlayerActivity activity) {
        // Reuses an open dialog, as in the tests that call openMissionPage first; otherwise opens
        // one.
        CubeFragment cube = MissionTestSupport.cube(activity) != null ? MissionTestSupport.cube(activity) : openMissionPage(activity);
        Fragment shown = page(cube);
        cube.getView().findViewById(R.id.cube_tab_referral).performClick();
        // Requiring a page other than the one shown makes the wait cover a fresh referral page,
        // even when the referral tab was already shown, as at the second and third openReferral
        // calls. The landscape test expects ReferralPageNewLanscapeFragmentx, which passes this
        // instanceof check only as a subclass of ReferralPageNewFragmentx.
        waitUntil(() -> page(cube) != shown && page(cube) instanceof ReferralPageNewFragmentx && page(cube).getView() != null);
        return page(cube);
    }

    /** Switches the mission dialog to its referral tab and waits for the header and five milestones. */
    private static RecyclerView openReferral(UnityPlayerActivity activity) {
        RecyclerView list = referralTab(activity).getView().findViewById(R.id.referral_recycler_view);
        // Six rows are one header plus five milestones. The count is reached only after the server
        // has answered.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        return list;
    }

    /** Shows the fixed-layout referral page over the game and waits until it shows the player's code. */
    private static ReferralPageFragmentx openFixedReferral(UnityPlayerActivity activity, String token) {
        ReferralPageFragmentx page = new ReferralPageFragmentx();
        // commitNow attaches the page synchronously, so its view exists before the wait.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        String code = GameServer.player(token).referralCode;
        // The player's code appears only after the page's request has been answered.
        waitUntil(() -> code.equals(text(page.getView(), R.id.editText)));
        return page;
    }

    /** A player whose code five friends have entered, so that the first milestone (5) is reached. */
    private static String leaderWithFiveFriends() throws IOException {
        String token = "leader-" + System.nanoTime();
        String code = GameServer.player(token).referralCode;
        // Each request carries a different friend token but the same leader code, so five distinct
        // friends are recorded. execute runs on the test thread, so all five exist before the game
        // starts.
        for (int i = 0; i < 5; i++) {
            AddMissionReferralRequest request = new AddMissionReferralRequest(104, code, 1);
            TalroLixApplication.getApplication().getMissionService()
                    .addMissionReferral(request, CrzyUtils.createHeader("friend-" + i + "-" + token, request.toJson())).execute();
        }
        return token;
    }

    /** Runs the step while the server answers the API path with the reply; the errors RxJava could not deliver fail the test. */
    private static void whileAnswering(String path, MockResponse reply, Runnable step) {
        List<Throwable> undelivered = new ArrayList<>();
        // Errors that RxJava cannot hand to any subscriber go into this list instead of to the
        // default handler.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        GameServer.addRoute(API + path, request -> reply);
        try {
            step.run();
        } finally {
            GameServer.addRoute(API + path, null);
            // Resets to the default handler even when the step throws.
            RxJavaPlugins.setErrorHandler(null);
        }
        // Checked only after the route and handler are restored, so a failure here leaves no
        // override behind.
        if (!undelivered.isEmpty()) {
            fail("error not handled: " + undelivered.get(0));
        }
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownCodeIsShownAndCopied() {
        String token = "code-" + System.nanoTime();
        UnityPlayerActivity activity = startGame(token);
        View header = row(openReferral(activity), 0);
        String code = GameServer.player(token).referralCode;
        assertEquals(code, text(header, R.id.item_referral_my_code));
        // Portrait lays the header out vertically; landscapeHeaderIsLaidOutSideBySide checks the
        // horizontal case.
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
        // TLX0000 matches no player, so the server refuses it with its own message.
        header.findViewById(R.id.item_referral_submit).performClick();
        waitUntil(() -> "referral code not found".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening the tab gives a new page with a freshly bound header for the next attempt.
        header = row(openReferral(activity), 0);
        ((EditText) header.findViewById(R.id.item_referral_leader_code)).setText(leaderCode);
        header.findViewById(R.id.item_referral_submit).performClick();
        waitUntil(() -> activity.getString(R.string.submit_invite_code_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server side must record the inviter.
        assertEquals(leaderCode, GameServer.player(token).leaderReferralCode);

        EditText shown = row(openReferral(activity), 0).findViewById(R.id.item_referral_leader_code);
        assertEquals(leaderCode, shown.getText().toString());
        // Once an inviter is stored, the field shows the code and can no longer be edited.
        assertFalse(shown.isEnabled());
    }

    @Test
    public void submissionAnsweredAfterTheDialogIsClosedIsDropped() {
        String token = "leaving-" + System.nanoTime();
        String leaderCode = GameServer.player("leader-" + System.nanoTime()).referralCode;
        UnityPlayerActivity activity = startGame(token);
        View header = row(openReferral(activity), 0);
        // Held before the dialog closes, because the page's view can no longer be looked up
        // afterwards.
        View bar = page(MissionTestSupport.cube(activity)).getView().findViewById(R.id.progressBar2);
        ((EditText) header.findViewById(R.id.item_referral_leader_code)).setText(leaderCode);
        header.findViewById(R.id.item_referral_submit).performClick();
        // Closes the dialog while the submission is still in flight.
        MissionTestSupport.cube(activity).getView().findViewById(R.id.cube_close).performClick();

        // The late reply must still hide the bar without failing, and the server keeps the
        // submission.
        waitUntil(() -> bar.getVisibility() == View.GONE);
        assertEquals(leaderCode, GameServer.player(token).leaderReferralCode);
    }

    @Test
    public void fixedPageSubmissionAnsweredAfterThePageIsClosedIsDropped() {
        String token = "leaving-" + System.nanoTime();
        String leaderCode = GameServer.player("leader-" + System.nanoTime()).referralCode;
        UnityPlayerActivity activity = startGame(token);
        ReferralPageFragmentx page = openFixedReferral(activity, token);
        View bar = page.getView().findViewById(R.id.progressBar2);
        ((EditText) page.getView().findViewById(R.id.editText2)).setText(leaderCode);
        page.getView().findViewById(R.id.textView8).performClick();
        // Removing the fragment plays the role that the close button plays in the dialog test.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();

        waitUntil(() -> bar.getVisibility() == View.GONE);
        assertEquals(leaderCode, GameServer.player(token).leaderReferralCode);
    }

    @Test
    public void failedPromoConfigRequestIsTold() {
        UnityPlayerActivity activity = startGame("configs-" + System.nanoTime());
        openMissionPage(activity);
        // A 500 on the promo configs request, made when the referral tab opens, must end in the
        // request_exception toast, and no RxJava error may go undelivered.
        whileAnswering("/MissionInAppPromo/inAppPromoConfigs", new MockResponse().setResponseCode(500), () -> {
            referralTab(activity);
            waitForToast(activity.getString(R.string.request_exception));
        });
    }

    @Test
    public void failedMissionRequestIsTold() {
        UnityPlayerActivity activity = startGame("missions-" + System.nanoTime());
        openMissionPage(activity);
        // The same check as above, for the missions request instead.
        whileAnswering("/mission/missions", new MockResponse().setResponseCode(500), () -> {
            referralTab(activity);
            waitForToast(activity.getString(R.string.request_exception));
        });
    }

    @Test
    public void emptyInviterCodeIsRefused() {
        String token = "empty-" + System.nanoTime();
        UnityPlayerActivity activity = startGame(token);
        row(openReferral(activity), 0).findViewById(R.id.item_referral_submit).performClick();

        // Read right after the click without waiting, so the refusal is shown on the spot.
        assertEquals(activity.getString(R.string.input_authorize_code), ShadowToast.getTextOfLatestToast());
        // No request reached the server, so no inviter is stored.
        assertEquals(null, GameServer.player(token).leaderReferralCode);
    }

    @Test
    public void reachedMilestoneIsClaimed() throws IOException {
        String token = leaderWithFiveFriends();
        UnityPlayerActivity activity = startGame(token);
        RecyclerView list = openReferral(activity);
        // Row 1 is the first milestone. With five friends its target of 5 is reached and it offers
        // the claim, while row 2 is not reached yet.
        View first = row(list, 1);
        assertEquals("5", text(first, R.id.item_referral_target));
        assertEquals(activity.getString(R.string.text_get_award), text(first, R.id.item_referral_claim));
        assertEquals(activity.getString(R.string.text_referral_not_reached), text(row(list, 2), R.id.item_referral_claim));

        first.findViewById(R.id.item_referral_claim).performClick();

        String claimed = activity.getString(R.string.text_accomplish_mission);
        // row rebinds from the adapter's current data on each poll, so the claimed state shows
        // once the list has been refreshed.
        waitUntil(() -> claimed.equals(text(row(list, 1), R.id.item_referral_claim)));
    }

    @Test
    public void fixedPageClaimRefusedByTheServerIsTold() throws IOException {
        String token = leaderWithFiveFriends();
        UnityPlayerActivity activity = startGame(token);
        View first = openFixedReferral(activity, token).getView().findViewById(R.id.textView1);
        // On the fixed page a reached milestone is shown as activated.
        assertTrue(first.isActivated());
        whileAnswering("/mission/receivedReward", new MockResponse().setResponseCode(500), () -> {
            first.performClick();
            waitForToast(activity.getString(R.string.request_exception));
        });
    }

    @Test
    public void fixedPageClaimCutOffByTheNetworkLeavesThePage() throws IOException {
        String token = leaderWithFiveFriends();
        UnityPlayerActivity activity = startGame(token);
        View first = openFixedReferral(activity, token).getView().findViewById(R.id.textView1);
        // DISCONNECT_AFTER_REQUEST lets the server read the request and then drops the connection
        // without a reply.
        whileAnswering("/mission/receivedReward", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST), () -> {
            first.performClick();
            // Waits until the claim has reached the server.
            waitUntil(() -> GameServer.lastRequest(API + "/mission/receivedReward") != null);
            try {
                // A condition that never holds makes await run all 200 turns of 25 ms, about 5
                // seconds. This gives the failure time to arrive while the route and error handler
                // are still in place; the result is ignored.
                await(() -> false);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The dropped claim leaves the milestone activated.
        assertTrue(first.isActivated());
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
