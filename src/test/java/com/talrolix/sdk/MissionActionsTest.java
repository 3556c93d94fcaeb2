/*
 * Clicks each mission row's button in the portrait mission list and checks what follows: the
 * dialog or page that opens, the activities started and the label the reloaded row then shows.
 * Before each test the game starts with a fresh token built from System.nanoTime, and the mission
 * page and its list are opened and kept in fields. clickAndWaitFor polls the reloaded row until
 * its button shows the expected label. startedUris drains the started activities so their URIs can
 * be checked after the click.
 */
package com.talrolix.sdk;

import static com.talrolix.sdk.MissionTestSupport.list;
import static com.talrolix.sdk.MissionTestSupport.openMissionPage;
import static com.talrolix.sdk.MissionTestSupport.page;
import static com.talrolix.sdk.MissionTestSupport.row;
import static com.talrolix.sdk.MissionTestSupport.startGame;
import static com.talrolix.sdk.MissionTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.talrolix.mission.GetRateAwardFragment;
import com.talrolix.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each mission's button in the portrait list, against the server stand-in. Rows as the server
 * lists them: 0 rating, 1 follow, 2 update, 3 download, 4 share, 5-9 referral milestones.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionActionsTest extends SdkTestSupport {
    private UnityPlayerActivity activity;
    private Fragment page;
    private RecyclerView list;

    @Before
    public void openMissions() {
        activity = startGame("actions-" + System.nanoTime());
        page = page(openMissionPage(activity));
        list = list(page);
    }

    /** Clicks the row's button and waits until the reloaded row shows the label. */
    private void clickAndWaitFor(int position, int label) {
        row(list, position).findViewById(R.id.item_mission_button).performClick();
        String expected = activity.getString(label);
        // The row is looked up again in every poll rather than held, since the list reloads after
        // the click.
        waitUntil(() -> expected.equals(text(row(list, position), R.id.item_mission_button)));
    }

    private static List<String> startedUris() {
        List<String> uris = new ArrayList<>();
        Intent intent;
        // Drains every started activity from the application's shadow, so a later call returns
        // only those started since; a null data URI becomes "null".
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            uris.add(String.valueOf(intent.getData()));
        }
        return uris;
    }

    @Test
    public void commentOpensTheRatingDialogAndSendsTheScore() {
        row(list, 0).findViewById(R.id.item_mission_button).performClick();
        // The rating dialog is found by its tag among the page's child fragments; the wait covers
        // it being added after the click.
        waitUntil(() -> page.getChildFragmentManager().findFragmentByTag("v") != null);
        GetRateAwardFragment dialog = (GetRateAwardFragment) page.getChildFragmentManager().findFragmentByTag("v");
        ((RatingBar) dialog.getView().findViewById(R.id.rate_award_score)).setRating(2);
        ((EditText) dialog.getView().findViewById(R.id.rate_award_comment)).setText("Nice tiles");
        dialog.getView().findViewById(R.id.rate_award_submit).performClick();

        String claim = activity.getString(R.string.text_get_award);
        // Submitting must close the dialog and move row 0 to the claim label, and the request body
        // must carry the comment text.
        waitUntil(() -> page.getChildFragmentManager().findFragmentByTag("v") == null
                && claim.equals(text(row(list, 0), R.id.item_mission_button)));
        assertTrue(GameServer.lastRequest("/gameflaskapi/api/v1/missionRating").getBody().clone().readUtf8().contains("Nice tiles"));
    }

    @Test
    public void followOpensTheFanPageAndCompletesTheMission() {
        clickAndWaitFor(1, R.string.text_get_award);
        assertTrue(startedUris().contains(host + "/fanpage"));
    }

    @Test
    public void updateOpensTheStorePageAndCompletesTheMission() {
        clickAndWaitFor(2, R.string.text_get_award);
        assertTrue(startedUris().contains("market://details?id=com.talrolix.mahjongtycoontw.app"));
    }

    @Test
    public void downloadOpensThePromotedAppAndCompletesTheMission() {
        clickAndWaitFor(3, R.string.text_get_award);
        assertTrue(startedUris().contains("market://details?id=com.talrolix.sample.promo"));
    }

    @Test
    public void shareCompletesTheMission() {
        clickAndWaitFor(4, R.string.text_get_award);
    }

    @Test
    public void referralOpensTheReferralPage() {
        row(list, 5).findViewById(R.id.item_mission_button).performClick();
        // The referral row opens a fragment tagged web on the activity rather than running a
        // mission.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("web") != null);
    }

    @Test
    public void rewardOfAFinishedMissionIsClaimed() {
        clickAndWaitFor(1, R.string.text_get_award);
        // The first click completes the follow mission and the second claims its reward, after
        // which the button shows the accomplished label.
        clickAndWaitFor(1, R.string.text_accomplish_mission);
        // The regex replaces the whole body with the digits after missionOptionId; the body must
        // be one line, and if the key is missing the whole body comes back and the check fails.
        assertEquals("1021", GameServer.lastRequest("/gameflaskapi/api/v1/mission/receivedReward")
                .getBody().clone().readUtf8().replaceAll(".*\"missionOptionId\":(\\d+).*", "$1"));
    }
}
