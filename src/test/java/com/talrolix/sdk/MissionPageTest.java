/*
 * Checks the mission dialog's opening and closing and both list layouts against the request log of
 * the test server. Each test starts the game with a fresh token, opens the mission page, and
 * reaches its inner page and list through MissionTestSupport. Landscape tests switch resources
 * with the land qualifier, which yields the landscape page class. Paging is observed through the
 * pageIndex query parameter of the last request to MISSIONS. Failures are injected with failing,
 * given a path, status 500 and a block to run.
 */
package com.talrolix.sdk;

import static com.talrolix.sdk.MissionTestSupport.failing;
import static com.talrolix.sdk.MissionTestSupport.list;
import static com.talrolix.sdk.MissionTestSupport.openMissionPage;
import static com.talrolix.sdk.MissionTestSupport.page;
import static com.talrolix.sdk.MissionTestSupport.row;
import static com.talrolix.sdk.MissionTestSupport.savedPromoOption;
import static com.talrolix.sdk.MissionTestSupport.startGame;
import static com.talrolix.sdk.MissionTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.CubeFragment;
import com.talrolix.sdk.talrolix.mission.MissionPageFragmentx;
import com.talrolix.sdk.talrolix.mission.MissionPageLanscapeFragmentx;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.mockwebserver.RecordedRequest;

/** The mission dialog: opening and closing it, and its portrait and landscape lists. */
@RunWith(RobolectricTestRunner.class)
public class MissionPageTest extends SdkTestSupport {
    private static final String MISSIONS = "/gameflaskapi/api/v1/mission/missions";

    @Test
    public void missionPageOpensFromLaunchAndClosesOnClose() {
        UnityPlayerActivity activity = startGame("open-" + System.nanoTime());
        CubeFragment cube = openMissionPage(activity);

        assertTrue(page(cube) instanceof MissionPageFragmentx);
        assertEquals("Rate the game", text(row(list(page(cube)), 0), R.id.item_mission_title));

        // Closing goes through the internal client; the wait ends when MissionTestSupport.cube
        // finds no cube fragment.
        TalroLixSDKClient.getInstanceInternal().closeMissionPage();
        waitUntil(() -> MissionTestSupport.cube(activity) == null);
    }

    @Test
    public void missionPageClosesWhenTheSessionHasExpired() {
        UnityPlayerActivity activity = startGame("expire-" + System.nanoTime());
        CubeFragment cube = openMissionPage(activity);

        // The server answers 401 with code -2 to a request without a token.
        AccountManager.getInstance().saveUser(new User("tester", 1L, null, null));
        ((MissionPageFragmentx) page(cube)).refreshList();

        waitUntil(() -> MissionTestSupport.cube(activity) == null);
    }

    @Test
    public void portraitListPagesAndRefreshes() throws IOException {
        String token = "pages-" + System.nanoTime();
        UnityPlayerActivity activity = startGame(token);
        MissionPageFragmentx page = (MissionPageFragmentx) page(openMissionPage(activity));
        RecyclerView list = list(page);
        // A full first page: ten missions and the footer.
        assertEquals(11, list.getAdapter().getItemCount());

        // Scrolling to the footer at position 10 asks for the next page, so the last request
        // carries pageIndex 2.
        list.smoothScrollToPosition(10);
        waitUntil(() -> "2".equals(GameServer.lastRequest(MISSIONS).getRequestUrl().queryParameter("pageIndex")));

        // A change on the server shows after a refresh, which loads page 1 again.
        AddMissionLikeFollowRequest follow = new AddMissionLikeFollowRequest(1021, 102, 1);
        // Follows mission 1021 straight through the mission service, with headers built from the
        // same token and the call executed synchronously, so the server changes without the page
        // knowing.
        TalroLixApplication.getApplication().getMissionService()
                .addMissionLikeFollow(follow, CrzyUtils.createHeader(token, follow.toJson())).execute();
        page.refreshList();
        String claim = activity.getString(R.string.text_get_award);
        // Row 1 shows the claim label only after the refresh reloads page 1, which the last
        // request's pageIndex confirms.
        waitUntil(() -> claim.equals(text(row(list, 1), R.id.item_mission_button)));
        RecordedRequest last = GameServer.lastRequest(MISSIONS);
        assertEquals("1", last.getRequestUrl().queryParameter("pageIndex"));
    }

    @Test
    public void portraitListToldOfAFailedPageAsksForItAgain() throws InterruptedException {
        UnityPlayerActivity activity = startGame("fail-" + System.nanoTime());
        RecyclerView list = list(page(openMissionPage(activity)));
        String exception = activity.getString(R.string.request_exception);
        failing(MISSIONS, 500, () -> {
            list.smoothScrollToPosition(10);
            // While MISSIONS answers 500, the request for page 2 fails and the page shows the
            // request_exception toast.
            waitUntil(() -> exception.equals(ShadowToast.getTextOfLatestToast()));
        });
        RecordedRequest failed = GameServer.lastRequest(MISSIONS);
        assertEquals("2", failed.getRequestUrl().queryParameter("pageIndex"));
        // The failure reaches the page right after the toast.
        Thread.sleep(300);
        idle();

        // Scrolling back to the top and down to the footer again must ask for page 2 once more, so
        // the failed page did not move the page index on.
        list.scrollToPosition(0);
        idle();
        list.smoothScrollToPosition(10);
        // Requests are compared by identity, so any newly recorded request differs from the failed
        // one.
        waitUntil(() -> GameServer.lastRequest(MISSIONS) != failed);
        assertEquals("2", GameServer.lastRequest(MISSIONS).getRequestUrl().queryParameter("pageIndex"));
    }

    @Test
    public void portraitListSavesTheOptionOfThePromotedApp() {
        openMissionPage(startGame("promo-" + System.nanoTime()));
        // Opening the list stores the promoted app's option id, 1051; the landscape test expects
        // the same value.
        assertEquals(1051, savedPromoOption());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListSavesTheOptionOfThePromotedApp() {
        openMissionPage(startGame("promo-land-" + System.nanoTime()));
        assertEquals(1051, savedPromoOption());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListFillsTheDetailPaneOnATap() {
        UnityPlayerActivity activity = startGame("land-" + System.nanoTime());
        CubeFragment cube = openMissionPage(activity);
        MissionPageLanscapeFragmentx page = (MissionPageLanscapeFragmentx) page(cube);
        RecyclerView list = list(page);

        // Tapping a row fills the detail pane from that row's mission, including the get-on label
        // on the pane's button.
        row(list, 1).performClick();

        View pane = page.getView();
        assertEquals("Follow our fan page", text(pane, R.id.textView15));
        assertEquals("Follow the fan page to stay up to date.", text(pane, R.id.textView16));
        assertEquals(activity.getString(R.string.text_get_on), text(pane, R.id.button2));

        // The pane's button runs the mission; the list then shows the server's new status.
        pane.findViewById(R.id.button2).performClick();
        String claim = activity.getString(R.string.text_get_award);
        waitUntil(() -> claim.equals(text(row(list, 1), R.id.item_mission_lanscape_state)));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShareThatFailsIsHandled() {
        UnityPlayerActivity activity = startGame("share-" + System.nanoTime());
        MissionPageLanscapeFragmentx page = (MissionPageLanscapeFragmentx) page(openMissionPage(activity));
        // Selects the share mission so the pane's button runs it.
        row(list(page), 4).performClick();
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors that RxJava routes to its global handler, so an unhandled stream error
        // shows up as an entry in the list.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            failing("/gameflaskapi/api/v1/missionShare", 500, () -> {
                page.getView().findViewById(R.id.button2).performClick();
                // The wait ends either on an unhandled error or on the page's log line starting
                // with error msg.
                waitUntil(() -> !unhandled.isEmpty() || ShadowLog.getLogsForTag("MissionPageFragmentx").stream()
                        .anyMatch(log -> log.msg.startsWith("error msg")));
            });
        } finally {
            // The global handler is reset in finally so it never carries into later tests, even
            // when the wait fails.
            RxJavaPlugins.reset();
        }
        // Comparing with an empty list makes a failure print the unhandled throwables.
        assertEquals(new ArrayList<Throwable>(), unhandled);
    }
}
