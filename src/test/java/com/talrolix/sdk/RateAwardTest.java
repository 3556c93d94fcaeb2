/*
 * Tests the rating reward through three entry points: a Unity "Rate" message, the dialog that
 * launchRateAndFeedback opens, and the task centre's task4comment bridge call. Each test checks
 * what reaches the GameServer's missionRating route and what the app then shows or starts. The
 * server stays up for the whole class and keeps its state between tests, so every test signs in
 * with a token made unique by System.nanoTime. Tests that override a route with addRoute clear it
 * in a finally block, so later tests get the default answers again.
 */
package com.talrolix.sdk;

import static com.talrolix.sdk.MissionTestSupport.startGame;
import static com.talrolix.sdk.MissionTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.talrolix.mission.GetRateAwardFragment;
import com.talrolix.sdk.web.WebViewFragment;
import com.talrolix.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/** The rating reward: from Unity's Rate, from launchRateAndFeedback and from the task centre page. */
@RunWith(RobolectricTestRunner.class)
public class RateAwardTest extends SdkTestSupport {
    /**
     * Used both to read the last request and to override this route's answer.
     */
    private static final String RATING = "/gameflaskapi/api/v1/missionRating";

    private static String ratingBody() {
        // Returns an empty string until a request has arrived, so contains checks inside waitUntil
        // simply fail instead of throwing. The body is cloned before readUtf8 consumes it, so the
        // same request can be read again on every poll.
        return GameServer.lastRequest(RATING) == null ? "" : GameServer.lastRequest(RATING).getBody().clone().readUtf8();
    }

    @Test
    public void unityRateSendsTheScoreToTheRatingMissionAndOpensTheStore() {
        UnityPlayerActivity activity = startGame("unity-" + System.nanoTime());
        // A unique comment lets the wait below match this test's request rather than one an
        // earlier test left as the last request.
        String comment = "Great game " + System.nanoTime();

        activity.UnityMessage("{\"type\":\"Rate\",\"rate\":5,\"content\":\"" + comment + "\"}");

        waitUntil(() -> ratingBody().contains(comment));
        // The Rate message names no mission, yet the request must carry mission 101. The integer
        // rate of 5 must go out as 5.0.
        assertTrue(ratingBody().contains("\"missionId\":101"));
        assertTrue(ratingBody().contains("\"score\":5.0"));
        // The list lives outside the poll because getNextStartedActivity removes each intent it
        // returns. Intents drained in one poll stay counted, so the store link is not lost when
        // other activities start before it.
        List<String> started = new ArrayList<>();
        waitUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(String.valueOf(intent.getData()));
            }
            return started.contains("market://details?id=" + activity.getPackageName());
        });
    }

    @Test
    public void refusedRatingNeitherOpensTheStoreNorReportsSuccess() {
        // A reply with code 0 and a message; the test expects that message as a toast and neither
        // listener callback.
        GameServer.addRoute(RATING, request -> new MockResponse()
                .setBody("{\"code\":0,\"message\":\"rating refused\",\"result\":{\"missionId\":101}}"));
        try {
            UnityPlayerActivity activity = startGame("refused-" + System.nanoTime());
            List<String> outcome = new ArrayList<>();
            TalroLixSDKClient.getInstance().sendCommentAndRate(101, 5, "Great", null, new IRateAndCommentClient.SendCommentAndRateListener() {
                @Override
                public void onSuccess(JSONObject msg) {
                    outcome.add("success");
                }

                @Override
                public void onFailed(JSONObject msg) {
                    outcome.add("failed");
                }
            });
            waitUntil(() -> "rating refused".equals(ShadowToast.getTextOfLatestToast()));
            // Checked only after the toast shows, so the reply has been handled by this point.
            assertTrue(outcome.isEmpty());
            Intent intent;
            // Drains every started activity, and none may be a market link.
            while ((intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
                assertFalse(String.valueOf(intent.getData()).startsWith("market://"));
            }
        } finally {
            // Runs even when an assertion fails, so later tests in the class get the default
            // answer.
            GameServer.addRoute(RATING, null);
        }
    }

    @Test
    public void failedPromoConfigRequestEndsInOnFailed() {
        String promo = "/gameflaskapi/api/v1/MissionInAppPromo/inAppPromoConfigs";
        // DISCONNECT_AT_START closes the connection before any reply, so the request fails at the
        // network level instead of with an HTTP status.
        GameServer.addRoute(promo, request -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        try {
            startGame("promo-" + System.nanoTime());
            List<String> outcome = new ArrayList<>();
            TalroLixSDKClient.getInstance().getRateAwardInfos(new IRateAndCommentClient.GetRateAwardInfosListener() {
                @Override
                public void onSuccess(String description, int missionId) {
                    outcome.add("success");
                }

                @Override
                public void onFailed() {
                    outcome.add("failed");
                }
            });
            // Only the failure callback is awaited; a success added as well would not fail this
            // test.
            waitUntil(() -> outcome.contains("failed"));
        } finally {
            GameServer.addRoute(promo, null);
        }
    }

    @Test
    public void launchRateAndFeedbackFindsTheRatingMission() {
        UnityPlayerActivity activity = startGame("feedback-" + System.nanoTime());

        TalroLixSDKClient.getInstance().launchRateAndFeedback();
        // The dialog is found by its tag "v" in the activity's fragment manager.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("v") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("v");
        // The description comes from the server. Waiting for it means the rating mission's details
        // have loaded before the score is set and submitted.
        waitUntil(() -> "Give the game a score and a comment.".equals(text(dialog.getView(), R.id.rate_award_description)));
        ((RatingBar) dialog.getView().findViewById(R.id.rate_award_score)).setRating(3);
        String comment = "Fine " + System.nanoTime();
        ((EditText) dialog.getView().findViewById(R.id.rate_award_comment)).setText(comment);
        dialog.getView().findViewById(R.id.rate_award_submit).performClick();

        // Both the request with this comment and the dialog's removal must happen.
        waitUntil(() -> ratingBody().contains(comment) && activity.getSupportFragmentManager().findFragmentByTag("v") == null);
        assertTrue(ratingBody().contains("\"missionId\":101"));
        assertTrue(ratingBody().contains("\"appVersion\":\"1.0\""));
    }

    @Test
    public void taskCentreRatesItsMissionOnce() {
        UnityPlayerActivity activity = startGame("task-" + System.nanoTime());
        // The view must exist before bridge can find the page's web view.
        WebViewFragment taskCentre = TalroLixSDKClient.getInstanceInternal().taskCenter();
        waitUntil(() -> taskCentre.getView() != null);

        // Called on the bridge as the page's script would call it, with the mission to rate.
        bridge(taskCentre).call("task4comment", "{\"missionId\":101}");

        waitUntil(() -> taskCentre.getChildFragmentManager().findFragmentByTag("v") != null);
        GetRateAwardFragment dialog = (GetRateAwardFragment) taskCentre.getChildFragmentManager().findFragmentByTag("v");
        // The mission id from the bridge call is handed to the dialog through its arguments under
        // ARGUMENT_LKEY.
        assertEquals(101, dialog.getArguments().getInt(GetRateAwardFragment.ARGUMENT_LKEY));
        // Submits without touching the score or the comment.
        dialog.getView().findViewById(R.id.rate_award_submit).performClick();
        waitUntil(() -> taskCentre.getChildFragmentManager().findFragmentByTag("v") == null);

        // A second rating of the same mission is refused, and the server's message shows.
        bridge(taskCentre).call("task4comment", "{\"missionId\":101}");
        waitUntil(() -> taskCentre.getChildFragmentManager().findFragmentByTag("v") != null);
        taskCentre.getChildFragmentManager().findFragmentByTag("v").getView().findViewById(R.id.rate_award_submit).performClick();
        // The toast text is the server's message, not an app string.
        waitUntil(() -> "mission already completed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
