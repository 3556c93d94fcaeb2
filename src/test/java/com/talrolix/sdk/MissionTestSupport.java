package com.talrolix.sdk;

import static com.talrolix.sdk.SdkTestSupport.waitUntil;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.CubeFragment;
import com.talrolix.server.GameServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/** Host, mission dialog and list helpers of the mission tests, run against the GameServer stand-in. */
final class MissionTestSupport {

    private MissionTestSupport() {
    }

    /** The game's activity with a player signed in under a fresh access token. */
    static UnityPlayerActivity startGame(String accessToken) {
        try {
            // FileProvider keeps the roots of the first app data folder it saw; each test has its own.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AccountManager.getInstance().saveUser(new User("tester", 1L, accessToken, "refresh"));
        return SdkTestSupport.launchGame();
    }

    /** Opens the mission dialog as the SDK does and waits until its page has a filled list. */
    static CubeFragment openMissionPage(UnityPlayerActivity activity) {
        TalroLixSDKClient.getInstanceInternal().launchMissionPage();
        waitUntil(() -> cube(activity) != null && page(cube(activity)) != null && page(cube(activity)).getView() != null);
        RecyclerView list = list(page(cube(activity)));
        waitUntil(() -> list.getAdapter().getItemCount() >= 10);
        return cube(activity);
    }

    static CubeFragment cube(UnityPlayerActivity activity) {
        return (CubeFragment) activity.getSupportFragmentManager().findFragmentByTag("cube");
    }

    /** The page the mission dialog shows. */
    static Fragment page(CubeFragment cube) {
        return cube.getChildFragmentManager().findFragmentById(R.id.cube_container);
    }

    static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.my_recycler_view);
    }

    /** The row at this position, as the list's adapter builds and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the action while the server answers requests on this path with this HTTP status. */
    static void failing(String path, int status, Runnable action) {
        GameServer.addRoute(path, request -> new MockResponse().setResponseCode(status));
        try {
            action.run();
        } finally {
            GameServer.addRoute(path, null);
        }
    }

    /** The option id saved with the stored promoted app, the only one the server stand-in lists. */
    static int savedPromoOption() {
        Set<String> apps = AccountManager.getInstance().getMissionAppList();
        return MissionDownloadAppInfo.toBean(apps.iterator().next()).missionOptionId;
    }
}
